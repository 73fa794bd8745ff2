package de.jallezo.lucene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneFactoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] NAMES = { "Haus", "Häuschen im Grünen", "Straße" };

	@Test
	public void indexReadsBackOnlyWithTheKeyItWasWrittenWith() throws Exception {
		byte[] binary = new byte[3001];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = (byte) (i * 7);
		}
		System.setProperty("lucene.key", "1515870810");
		LuceneFactory writing = factory("1515870810");
		IndexWriter writer = writing.getIndexWriter(new WhitespaceAnalyzer());
		for (String name : NAMES) {
			Document document = new Document();
			document.add(new Field("NAME", name, Field.Store.YES, Field.Index.TOKENIZED));
			// longer than Lucene's buffer: read around it, from an unaligned position
			document.add(new Field("DATA", binary, Field.Store.YES));
			writer.addDocument(document);
		}
		writer.close();

		IndexReader reader = factory("1515870810").getIndexReader();
		assertEquals(NAMES.length, reader.numDocs());
		for (int i = 0; i < NAMES.length; i++) {
			assertEquals(NAMES[i], reader.document(i).get("NAME"));
			assertArrayEquals(binary, reader.document(i).getBinaryValue("DATA"));
		}

		try {
			factory("0").getIndexReader();
			fail("read without the key");
		} catch (IOException expected) {
			// the segments file doesn't decode
		}
	}

	private LuceneFactory factory(String key) {
		LuceneFactory factory = new LuceneFactory();
		factory.setPath(folder.getRoot().getPath());
		factory.setLuceneKey(key);
		return factory;
	}
}
