package de.jallezo.lucene;

import de.jallezo.lucene.enc.DecEnc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.lucene.store.OutputStream;

/**
 * Index file output that sends every flushed buffer through DecEnc before it reaches the file.
 */
final class FSOutputStream extends OutputStream {
	RandomAccessFile file = null;
	DecEnc decEnc = null;

	public FSOutputStream(File path, String _key) throws IOException {
		file = new RandomAccessFile(path, "rw");

		// The key is taken from the "lucene.key" system property, not from _key. A missing
		// property gives 0, and a non-numeric one throws NumberFormatException.
		String propertyKey = System.getProperty("lucene.key", "0");

		int key = Integer.parseInt(propertyKey);

		if (key == 0) {
			System.out.println("WARNING! You produce an index without encryption!");
		}

		decEnc = new DecEnc(key);
	}

	/**
	 * Writes the buffered bytes to the file through the encoder.
	 * 
	 * @param b    bytes to write.
	 * @param size number of bytes to write.
	 */
	public final void flushBuffer(byte[] b, int size) throws IOException {
		decEnc.write(file, b, size);
	}

	/**
	 * Closes the stream to further operations.
	 */
	public final void close() throws IOException {
		super.close();
		file.close();
	}

	public final void seek(long pos) throws IOException {
		// Both positions must move together, or the next flush lands at the old file offset.
		super.seek(pos);
		file.seek(pos);
	}

	public final long length() throws IOException {
		return file.length();
	}

	protected final void finalize() throws IOException {
		file.close();
	}

}
