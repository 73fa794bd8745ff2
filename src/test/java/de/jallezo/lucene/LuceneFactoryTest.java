/*
 * Tests the encrypted index end to end. A LuceneFactory with a key writes documents through an
 * IndexWriter, a second factory with the same key reads them back, and one with key "0" must fail
 * with an IOException. Two further tests drive DecEnc directly: one writes short pieces and reads
 * from an offset that is not on a piece boundary, the other checks that a DecEnc built from a
 * missing key file path throws at construction.
 */
package de.jallezo.lucene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.jallezo.lucene.enc.DecEnc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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
		// Each byte is the low eight bits of i * 7, so a value read back from a wrong offset shows
		// up as a mismatch in assertArrayEquals.
		byte[] binary = new byte[3001];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = (byte) (i * 7);
		}
		// The key is set both as the lucene.key system property and on the factory below, with the
		// same value.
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
			// A fresh factory with key "0" opens the same folder; reading must end in an
			// IOException rather than return documents.
			factory("0").getIndexReader();
			fail("read without the key");
		} catch (IOException expected) {
			// the segments file doesn't decode
		}
	}

	@Test
	public void decEncReadsBackShortUnalignedWritesAtAnyOffset() throws Exception {
		DecEnc decEnc = new DecEnc(1515870810);
		byte[] text = "abcdefghij".getBytes(StandardCharsets.US_ASCII);
		try (RandomAccessFile file = new RandomAccessFile(folder.newFile(), "rw")) {
			// the writer encodes in place
			decEnc.write(file, Arrays.copyOfRange(text, 0, 6), 6);
			// Together with the first write these append 6 + 1 + 3 = 10 bytes, the letters a to j
			// at file offsets 0 to 9, each from its own copy of the text.
			decEnc.write(file, Arrays.copyOfRange(text, 6, 7), 1);
			decEnc.write(file, Arrays.copyOfRange(text, 7, 10), 3);

			byte[] read = new byte[12];
			// Starting at file offset 1 reads b to j, nine bytes, into read[3..11]; the first
			// three slots stay zero, as the expected array shows.
			file.seek(1);
			assertEquals(9, decEnc.read(file, read, 3, 9));
			assertArrayEquals("\0\0\0bcdefghij".getBytes(StandardCharsets.US_ASCII), read);
		}
	}

	@Test
	public void missingKeyFileFailsAtOnce() {
		try {
			// The path constructor must throw here, as a RuntimeException, rather than at the
			// first read or write.
			new DecEnc(new File(folder.getRoot(), "missing").getPath());
			fail("no key");
		} catch (RuntimeException expected) {
			// FileNotFoundException
		}
	}

	/**
	 * Each call builds a new factory on the same temporary folder, so writer and readers share one
	 * index but not one factory.
	 */
	private LuceneFactory factory(String key) {
		LuceneFactory factory = new LuceneFactory();
		factory.setPath(folder.getRoot().getPath());
		factory.setLuceneKey(key);
		return factory;
	}
}
