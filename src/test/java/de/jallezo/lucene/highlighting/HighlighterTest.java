/*
 * Runs Highlighter and Tooltipper over one small entry and compares the returned XML strings.
 * Highlighter takes a map of field to query text and wraps each hit in HL tags at its place in the
 * XML, entities included; a query that does not parse leaves the XML unchanged. Tooltipper wraps
 * every word of the full text in TT tags, and the last test shows that declarations, comments,
 * empty elements and numeric character references stay where they were.
 */
package de.jallezo.lucene.highlighting;

import static org.junit.Assert.assertEquals;

import de.jallezo.lucene.tooltips.Tooltipper;
import de.jallezo.xml.parser.FieldParser;
import example.Example;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighlighterTest {
	/**
	 * The &amp; between house and home decodes to one character of the TRANSLATION text, so a span
	 * reaching over it must map back to the whole entity in the XML.
	 */
	private static final String ENTRY = "<ENTRY><HEADWORD_ADVANCED>Haus</HEADWORD_ADVANCED>"
			+ "<TRANSLATION>house &amp; home</TRANSLATION><EXAMPLE>das alte Haus</EXAMPLE></ENTRY>";

	private static Highlighter highlighter;
	private static Tooltipper tooltipper;

	@BeforeClass
	public static void setUp() throws Exception {
		highlighter = new Highlighter(new FieldParser(), Example.weightTable(), Example.weightTable());
		tooltipper = new Tooltipper(new FieldParser(), Example.weightTable(), Example.weightTable());
	}

	/**
	 * Arguments alternate field and query text; HashMap holds one text per field, so a repeated
	 * field keeps the last one.
	 */
	private String highlight(String... fieldsAndTexts) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			map.put(fieldsAndTexts[i], fieldsAndTexts[i + 1]);
		}
		return highlighter.highlight(ENTRY, map);
	}

	@Test
	public void termIsMarkedWhereItStands() {
		assertEquals(ENTRY.replace("&amp; home", "&amp; <HL>home</HL>"), highlight("FULL_TEXT", "home"));
		assertEquals(ENTRY.replace(">hou", "><HL>hou").replace("se &amp;", "se</HL> &amp;"),
				highlight("FULL_TEXT", "hou*"));
	}

	@Test
	public void wordFoundByTwoClausesIsMarkedOnce() {
		// String.replace changes every "Haus<", so both the headword and the Haus in EXAMPLE are
		// expected to get a single HL pair each, although two clauses find them.
		assertEquals(ENTRY.replace("Haus<", "<HL>Haus</HL><"),
				highlight("HEADWORD_ADVANCED", "haus", "FULL_TEXT", "haus"));
	}

	@Test
	public void phraseIsMarkedWholeButNotAcrossElements() {
		assertEquals(ENTRY.replace("house &amp; home", "<HL>house &amp; home</HL>"),
				highlight("FULL_TEXT", "\"house home\""));
		// Haus and house lie in different elements, joined in FULL_TEXT by the segment mark, so
		// the phrase finds nothing and the XML comes back as it was.
		assertEquals(ENTRY, highlight("FULL_TEXT", "\"haus house\""));
	}

	@Test
	public void brokenQueryLeavesTheXml() {
		assertEquals(ENTRY, highlight("FULL_TEXT", "haus AND"));
	}

	@Test
	public void tooltipMarksEveryWordOfTheFullText() {
		assertEquals("<ENTRY><HEADWORD_ADVANCED><TT>Haus</TT></HEADWORD_ADVANCED><TRANSLATION><TT>house</TT> &amp; "
				+ "<TT>home</TT></TRANSLATION><EXAMPLE><TT>das</TT> <TT>alte</TT> <TT>Haus</TT></EXAMPLE></ENTRY>",
				tooltipper.tooltip(ENTRY));
	}

	@Test
	public void declarationCommentsEmptyElementsAndCharacterReferencesKeepTheirPlace() {
		// &#228; and &#xFC; each decode to one character but stay whole inside the TT span; the
		// words a and b in the comment get no tags.
		assertEquals("<?xml version=\"1.0\"?><E><!-- a b --><X><TT>H&#228;uschen</TT><BR/>"
				+ "<TT>im</TT> <TT>Gr&#xFC;nen</TT></X></E>",
				tooltipper.tooltip("<?xml version=\"1.0\"?><E><!-- a b --><X>H&#228;uschen<BR/>"
						+ "im Gr&#xFC;nen</X></E>"));
	}
}
