/*
 * Splits text like DefaultAnalyzer, with letters, digits, the pilcrow, no-break space and middle
 * dot as token characters. The combining accents are not token characters here, so they end a
 * token.
 */
package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class TreePathAnalyzer extends Analyzer {
	private WeightTable m_weightTable;

	public static class DefaultTokenizer extends JalleZoTokenizer {
		public DefaultTokenizer(Reader input, WeightTable weightTable) {
			super(input, weightTable);
		}

		private boolean visitedSeperator;

		protected boolean isTokenChar(char c) {
			if (c == '¶') {
				visitedSeperator = true;
			}
			return Character.isLetterOrDigit(c) || c == '¶' || c == '\u00A0' || c == '\u00B7';
		}

		public Token next() throws IOException {
			visitedSeperator = false;
			Token token = super.next();
			// A token that contained a pilcrow gets a position increment of 1000 instead of
			// Lucene's usual 1, which widens the gap before it.
			if (visitedSeperator && token != null) {
				token.setPositionIncrement(1000);

			}
			return token;
		}
	}

	public TreePathAnalyzer(WeightTable weightTable) {
		m_weightTable = weightTable;
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new DefaultTokenizer(reader, m_weightTable);
	}
}
