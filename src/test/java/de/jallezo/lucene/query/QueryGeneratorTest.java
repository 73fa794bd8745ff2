/*
 * Checks how QueryGenerator turns a map of field to query text into a Lucene query, using
 * AdvancedSearchAnalyzer with the example weight table. A single term becomes a TermQuery of the
 * normalized word, several fields join as required clauses of a BooleanQuery, a language flag adds
 * a required LANG clause, the # shortcut becomes a phrase with slop 3, a trailing star becomes a
 * PrefixQuery, and text that does not parse throws Lucene's ParseException.
 */
package de.jallezo.lucene.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import example.Example;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryGeneratorTest {
	private static AdvancedSearchAnalyzer analyzer;

	@BeforeClass
	public static void setUp() throws Exception {
		analyzer = new AdvancedSearchAnalyzer(Example.weightTable(), Example.weightTable());
	}

	private Query query(boolean lang1, boolean lang2, String... fieldsAndTexts) throws ParseException {
		// LinkedHashMap keeps the argument order, yet the clauses come out with HEADWORD_ADVANCED
		// before FULL_TEXT, so the generator sets the field order itself.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			map.put(fieldsAndTexts[i], fieldsAndTexts[i + 1]);
		}
		return new QueryGenerator().getQuery(lang1, lang2, map, analyzer);
	}

	@Test
	public void headwordGivesTermOfTheNormalizedWord() throws Exception {
		assertEquals(new Term("HEADWORD_ADVANCED", "hauschen"),
				((TermQuery) query(false, false, "HEADWORD_ADVANCED", "Häuschen")).getTerm());
	}

	@Test
	public void fieldsAndLanguageAreAllRequired() throws Exception {
		BooleanClause[] clauses = ((BooleanQuery) query(false, false, "FULL_TEXT", "alte", "HEADWORD_ADVANCED", "haus"))
				.getClauses();
		assertEquals(2, clauses.length);
		assertEquals("HEADWORD_ADVANCED:haus", clauses[0].getQuery().toString());
		assertEquals("FULL_TEXT:alte", clauses[1].getQuery().toString());
		for (BooleanClause clause : clauses) {
			assertEquals(BooleanClause.Occur.MUST, clause.getOccur());
		}

		// Only lang1 adds +LANG:1; with both flags set no LANG clause is added, just as with
		// neither, and a single field then stays a plain TermQuery.
		assertEquals("+LANG:1 +FULL_TEXT:alte", query(true, false, "FULL_TEXT", "alte").toString());
		assertEquals("FULL_TEXT:alte", query(true, true, "FULL_TEXT", "alte").toString());
	}

	@Test
	public void nearShortcutGivesPhraseWithSlop() throws Exception {
		PhraseQuery query = (PhraseQuery) query(false, false, "FULL_TEXT", "alte # haus");
		assertEquals(3, query.getSlop());
		assertEquals("FULL_TEXT:\"alte haus\"~3", query.toString());
	}

	@Test
	public void starGivesPrefix() throws Exception {
		assertTrue(query(false, false, "FULL_TEXT", "hau*") instanceof PrefixQuery);
	}

	@Test(expected = ParseException.class)
	public void brokenTextThrowsLucenesParseException() throws Exception {
		query(false, false, "FULL_TEXT", "haus AND");
	}
}
