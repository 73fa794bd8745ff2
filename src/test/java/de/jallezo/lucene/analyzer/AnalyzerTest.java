/*
 * Checks the three analyzers against the example weight table by turning every token into its
 * text, offsets and position increment and comparing the whole line. DefaultAnalyzer normalizes
 * case and letters and gives the segment mark an increment of 1000; TreePathAnalyzer splits at a
 * combining accent; DirectSearchAnalyzer joins a phrase into one token.
 */
package de.jallezo.lucene.analyzer;

import static org.junit.Assert.assertEquals;

import example.Example;

import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.junit.Test;

public class AnalyzerTest {

	/**
	 * @return each token as text[start,end]+increment
	 */
	private String tokens(Analyzer analyzer, String text) throws Exception {
		StringBuilder tokens = new StringBuilder();
		TokenStream tokenStream = analyzer.tokenStream("FULL_TEXT", new StringReader(text));
		Token token;
		// Tokens are pulled through next() until it returns null; e.g. "Haus" at offset 6 comes
		// out as haus[6,10]+1.
		while ((token = tokenStream.next()) != null) {
			tokens.append(token.termText()).append('[').append(token.startOffset()).append(',')
					.append(token.endOffset()).append("]+").append(token.getPositionIncrement()).append(' ');
		}
		// trim drops the space after the last token; a text without tokens gives an empty string.
		return tokens.toString().trim();
	}

	@Test
	public void tokensAreNormalizedThroughTheWeightTable() throws Exception {
		DefaultAnalyzer analyzer = new DefaultAnalyzer(Example.weightTable());
		assertEquals("caf[0,4]+1 grosse[5,10]+1 hauser[11,17]+1", tokens(analyzer, "Café große Häuser"));
		// The segment mark comes out as a token of its own, and the increment of 1000 sits on the
		// mark, not on the word after it.
		assertEquals("alt[0,3]+1 ¶[4,5]+1000 haus[6,10]+1", tokens(analyzer, "alt ¶ Haus"));
		assertEquals("cafes[0,6]+1", tokens(analyzer, "cafe\u0301s"));
		assertEquals("cafe[0,4]+1 s[5,6]+1", tokens(new TreePathAnalyzer(Example.weightTable()), "cafe\u0301s"));
		assertEquals("dasaltehaus[0,13]+1",
				tokens(new DirectSearchAnalyzer(Example.weightTable()), "das alte Haus"));
	}
}
