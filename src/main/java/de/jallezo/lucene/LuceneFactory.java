/*
 * Holds an index path and a key, and builds Lucene readers, writers and directories from
 * FSDirectory.getDirectory with that key. The reader is opened once and then reused, while each
 * getIndexWriter call opens its directory with create set to true.
 */
package de.jallezo.lucene;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;

public class LuceneFactory {

	private static final Log LOG = LogFactory.getLog(MethodHandles
			.lookup().lookupClass());
	
	private String m_path;

	private String luceneKey;

	private IndexReader m_indexReader;

	public void setPath(String path) {
		m_path = path;
	}

	public String getPath() {
		return m_path;
	}

	public IndexReader getIndexReader() throws IOException {
		if (m_indexReader == null) {
			m_indexReader = IndexReader.open(getDirectory(false));
		}
		return m_indexReader;
	}

	public IndexWriter getIndexWriter(Analyzer analyzer) {
		try {
			// The third argument true makes Lucene start a new index at the path, replacing any
			// existing one. An IOException is logged and turns into a null return, so callers must
			// check for null.
			IndexWriter indexWriter = new IndexWriter(getDirectory(true),
					analyzer, true);
			indexWriter.setUseCompoundFile(false);
			indexWriter.setMaxBufferedDocs(1000);

			return indexWriter;
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}

		return null;
	}

	public Directory getDirectory(boolean create) throws IOException {
		// If no path was set, the root "/" is used and stored for later calls.
		if (m_path == null) {
			m_path = "/";
		}
		return FSDirectory.getDirectory(getPath(), create,luceneKey);
	}

	public void setLuceneKey(String key) {
		this.luceneKey = key;
	}
}
