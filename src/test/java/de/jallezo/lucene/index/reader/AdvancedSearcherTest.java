/*
 * Runs AdvancedSearcher against the example index that Example.buildIndex writes once for the
 * class into a temporary folder. A query is a map from field to text plus two flags that limit
 * hits to language 1 or 2; results come back as HeadwordEntry objects in index order, not by
 * score. The tests cover the fields of a hit, the language filter, the fallback to a fuzzy
 * headword search, a document with no LANG field, and the error keys thrown for a broken or empty
 * query.
 */
package de.jallezo.lucene.index.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;
import example.Example;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdvancedSearcherTest {
	/**
	 * ClassRule makes one folder for all tests, so the index is built once in setUp and shared;
	 * the language-neutral test takes a subfolder of its own for a second index.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static LuceneFactory factory;
	private static WeightTable weightTable;

	@BeforeClass
	public static void setUp() throws Exception {
		weightTable = Example.weightTable();
		Example.buildIndex(folder.getRoot(), weightTable);
		factory = new LuceneFactory();
		factory.setPath(folder.getRoot().getPath());
		factory.setLuceneKey(Example.KEY);
	}

	/**
	 * Both flags false means no language filter, as hitsComeInIndexOrder shows by getting hits
	 * from both languages.
	 */
	private AdvancedSearcher search(String field, String text, boolean lang1, boolean lang2) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		query.put(field, text);
		return AdvancedSearcher.getInstance(factory, weightTable, weightTable, query, lang1, lang2, true);
	}

	private String texts(AdvancedSearcher searcher) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < searcher.getResultSize(); i++) {
			texts.append(searcher.getResultEntry(i).getText()).append(' ');
		}
		return texts.toString().trim();
	}

	@Test
	public void hitsComeInIndexOrder() throws Exception {
		AdvancedSearcher searcher = search("FULL_TEXT", "haus OR house", false, false);
		// The hits follow the order of Example.ENTRIES (alt, haus, house), not their scores.
		assertEquals("alt Haus house", texts(searcher));
		// house is fifth in ENTRIES, so buildIndex gave it compound index 4 and, with home before
		// it in language 2, language index 1.
		AdvancedSearcher.HeadwordEntry entry = searcher.getResultEntry(2);
		assertEquals("house", entry.getId());
		assertEquals(2, entry.getLang());
		assertEquals(1, entry.getLangIndex());
		assertEquals(4, entry.getCompoundIndex());
		assertFalse(searcher.isFuzzyResult());
	}

	@Test
	public void languageFilterKeepsOneLanguage() throws Exception {
		// lang1 keeps only the language 1 hits alt and Haus; lang2 keeps only house.
		assertEquals("alt Haus", texts(search("FULL_TEXT", "haus OR house", true, false)));
		assertEquals("house", texts(search("FULL_TEXT", "haus OR house", false, true)));
	}

	@Test
	public void misspeltHeadwordFallsBackToFuzzy() throws Exception {
		// Häuschn matches no headword term as it stands, so the search retries fuzzily, finds
		// Häuschen and reports that through isFuzzyResult.
		AdvancedSearcher searcher = search("HEADWORD_ADVANCED", "Häuschn", false, false);
		assertEquals("Häuschen", texts(searcher));
		assertTrue(searcher.isFuzzyResult());
		// words under five letters need a similarity of 0.9
		assertEquals("", texts(search("HEADWORD_ADVANCED", "hous", false, false)));
	}

	@Test
	public void languageNeutralEntryIsOfLanguageThree() throws Exception {
		// A separate index of one document with ID, INDEX and FULL_TEXT but no LANG or INDEX_LANG
		// field; the searcher still returns it and reports language 3.
		File neutral = folder.newFolder();
		LuceneFactory neutralFactory = new LuceneFactory();
		neutralFactory.setPath(neutral.getPath());
		neutralFactory.setLuceneKey(Example.KEY);
		IndexWriter writer = neutralFactory.getIndexWriter(new AdvancedSearchAnalyzer(weightTable, weightTable));
		Document document = new Document();
		document.add(new Field("ID", "hausnummer", Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("INDEX", "0", Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("FULL_TEXT", "Haus", Field.Store.NO, Field.Index.TOKENIZED));
		writer.addDocument(document);
		writer.close();

		Map<String, String> query = new HashMap<String, String>();
		query.put("FULL_TEXT", "haus");
		AdvancedSearcher.HeadwordEntry entry = AdvancedSearcher.getInstance(neutralFactory, weightTable, weightTable,
				query, false, false, true).getResultEntry(0);
		assertEquals("hausnummer", entry.getId());
		assertEquals(3, entry.getLang());
	}

	@Test
	public void brokenOrEmptyQueryGivesItsErrorKey() throws Exception {
		try {
			// A trailing AND does not parse; the exception carries an error key as its message,
			// not Lucene's parser text.
			search("FULL_TEXT", "haus AND", false, false);
			fail("no error");
		} catch (AdvancedSearcher.AdvancedSearchException e) {
			assertEquals("SearchView.error.parse", e.getMessage());
		}
		try {
			// An empty text gives the noQuery key instead of the parse key.
			search("FULL_TEXT", "", false, false);
			fail("no error");
		} catch (AdvancedSearcher.AdvancedSearchException e) {
			assertEquals("SearchView.error.noQuery", e.getMessage());
		}
	}
}
