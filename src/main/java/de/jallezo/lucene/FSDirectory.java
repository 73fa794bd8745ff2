package de.jallezo.lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.Lock;

/**
 * Directory whose files are encrypted by {@link de.jallezo.lucene.enc.DecEnc}. Everything else is handed on to
 * Lucene's own FSDirectory.
 */
public class FSDirectory extends Directory {
	/**
	 * Wrapped Lucene directory. Only its folder is used for inputs and outputs; every other call
	 * passes straight through to it.
	 */
	private org.apache.lucene.store.FSDirectory m_directory;
	private String m_key;

	/**
	 * Private: instances come only from getDirectory.
	 */
	private FSDirectory(org.apache.lucene.store.FSDirectory directory, String key) {
		m_directory = directory;
		m_key = key;
	}

	/**
	 * @param path   folder of the index
	 * @param create true to make the folder or clear the index in it
	 * @param key    key to decode the files with
	 */
	public static FSDirectory getDirectory(String path, boolean create, String key) throws IOException {
		return new FSDirectory(org.apache.lucene.store.FSDirectory.getDirectory(path, create), key);
	}

	public String[] list() throws IOException {
		return m_directory.list();
	}

	public boolean fileExists(String name) throws IOException {
		return m_directory.fileExists(name);
	}

	public long fileModified(String name) throws IOException {
		return m_directory.fileModified(name);
	}

	public void touchFile(String name) throws IOException {
		m_directory.touchFile(name);
	}

	public void deleteFile(String name) throws IOException {
		m_directory.deleteFile(name);
	}

	public void renameFile(String from, String to) throws IOException {
		m_directory.renameFile(from, to);
	}

	public long fileLength(String name) throws IOException {
		return m_directory.fileLength(name);
	}

	/**
	 * Bypasses the wrapped directory's own streams so that every file is written by FSOutputStream
	 * with the key.
	 */
	public IndexOutput createOutput(String name) throws IOException {
		return new FSOutputStream(new File(m_directory.getFile(), name), m_key);
	}

	/**
	 * Reads with the same key as createOutput. A key that is not a decimal int fails in
	 * FSInputStream with NumberFormatException.
	 */
	public IndexInput openInput(String name) throws IOException {
		return new FSInputStream(new File(m_directory.getFile(), name), m_key);
	}

	public Lock makeLock(String name) {
		return m_directory.makeLock(name);
	}

	public void close() throws IOException {
		m_directory.close();
	}
}
