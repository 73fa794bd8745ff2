/*
 * Tests HeadwordSearcher on the example index: finding a headword by typed text or by position,
 * either in the full list or in one language's list, fetching an entry's XML by ID, and reading
 * the list sizes. With the example entries the full list is alt, Haus, Häuschen, home, house;
 * language 1 holds the first three and language 2 the last two.
 */
package de.jallezo.lucene.index.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jallezo.lucene.LuceneFactory;
import example.Example;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HeadwordSearcherTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HeadwordSearcher searcher;

	@BeforeClass
	public static void setUp() throws Exception {
		Example.buildIndex(folder.getRoot(), Example.weightTable());
		LuceneFactory factory = new LuceneFactory();
		factory.setPath(folder.getRoot().getPath());
		factory.setLuceneKey(Example.KEY);
		searcher = HeadwordSearcher.getInstance(factory, Example.weightTable());
	}

	@Test
	public void typedTextJumpsToTheFirstHeadwordAtOrAfterItInEachList() {
		// Typed text lands on the first headword at or after it: hau on Haus, Hausc on Häuschen,
		// and Hb, which sorts after Häuschen, on home.
		assertEquals("Haus", searcher.getHeadwordEntry("hau", false, false).getText());
		assertEquals("Häuschen", searcher.getHeadwordEntry("Hausc", false, false).getText());
		assertEquals("home", searcher.getHeadwordEntry("Hb", false, false).getText());

		// In language 1, b lands on haus, the first entry after alt; ho sorts after every language
		// 1 entry, so the lookup gives null.
		assertEquals("haus", searcher.getHeadwordEntry("b", true, false).getId());
		// past the end of the list, not into the next one
		assertNull(searcher.getHeadwordEntry("ho", true, false));
		// home is first in language 2, hence language index 0, and fourth overall, hence compound
		// index 3.
		HeadwordSearcher.HeadwordEntry entry = searcher.getHeadwordEntry("ho", false, true);
		assertEquals("home", entry.getText());
		assertEquals(2, entry.getLang());
		assertEquals(0, entry.getLangIndex());
		assertEquals(3, entry.getCompoundIndex());
	}

	@Test
	public void positionTakesTheEntryOfThatList() {
		// The full list and language 1 share their first three entries, so position 2 is Häuschen
		// in both; position 1 of language 2 is house.
		assertEquals("Häuschen", searcher.getHeadwordEntry(2, false, false).getText());
		assertEquals("Häuschen", searcher.getHeadwordEntry(2, true, false).getText());
		assertEquals("house", searcher.getHeadwordEntry(1, false, true).getText());
	}

	@Test
	public void detailEntryGivesTheXml() {
		assertTrue(searcher.getDetailEntry("house").getXml().contains("<EXAMPLE>the old house</EXAMPLE>"));
	}

	@Test
	public void sizesComeFromTheSizesFile() {
		// 5, 3 and 2 are the counts that buildIndex writes to the sizes file after closing the
		// index.
		assertEquals(5, searcher.getSize(false, false));
		assertEquals(3, searcher.getSize(true, false));
		assertEquals(2, searcher.getSize(false, true));
	}
}
