package de.jallezo.lucene;

import de.jallezo.lucene.enc.DecEnc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.lucene.store.InputStream;

/**
 * Reads a file through DecEnc. Clones share the RandomAccessFile, and each keeps its own position
 * in the InputStream base class.
 */
final class FSInputStream extends InputStream {
	RandomAccessFile file = null;
	DecEnc decEnc = null;
	boolean isClone = false;

	public FSInputStream(File path, String key) throws IOException {
		file = new RandomAccessFile(path, "r");
		length = file.length();
		// The key must parse as an int, or NumberFormatException is thrown here.
		decEnc = new DecEnc(Integer.parseInt(key));
	}

	/**
	 * Reads len bytes from this stream's position through the decoder. The file is
	 * shared with the clones, so it is positioned anew for each read.
	 * 
	 * @param b      array to read into.
	 * @param offset position in b to start at.
	 * @param len    number of bytes to read.
	 */
	protected final void readInternal(byte[] b, int offset, int len) throws IOException {
		// Locks the shared file so that a clone's seek and read cannot interleave with this one.
		synchronized (file) {
			file.seek(getFilePointer());
			int total = 0;
			while (total < len) {
				int i = decEnc.read(file, b, offset + total, len - total);
				// -1 before len bytes are in means the file ended early.
				if (i == -1) {
					throw new IOException("read past EOF");
				}
				total += i;
			}
		}
	}

	/**
	 * Nothing to do: readInternal positions the file itself.
	 */
	protected final void seekInternal(long position) throws IOException {
	}

	/**
	 * Closes the stream to further operations; only the original closes the file.
	 */
	public final void close() throws IOException {
		if (!isClone) {
			file.close();
		}
	}

	public Object clone() {
		FSInputStream clone = (FSInputStream) super.clone();
		// Marked so that close leaves the shared file open for the original.
		clone.isClone = true;
		return clone;
	}

}
