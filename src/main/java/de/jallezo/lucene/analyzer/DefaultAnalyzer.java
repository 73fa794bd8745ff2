/*
 * Splits text into tokens with JalleZoTokenizer, normalizing each character through the given
 * weight table. Any token that contains the pilcrow '¶' gets a position increment of 1000.
 */
package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class DefaultAnalyzer extends Analyzer {
	private WeightTable m_weightTableNL;

	public static class DefaultTokenizer extends JalleZoTokenizer {
		public DefaultTokenizer(Reader input, WeightTable weightTable) {
			super(input, weightTable);
		}

		private boolean visitedSeperator;

		/**
		 * Besides letters and digits, the pilcrow, no-break space, middle dot and the combining
		 * grave, acute, macron and breve stay inside a token. Seeing a pilcrow also sets the flag
		 * that next reads.
		 */
		protected boolean isTokenChar(char c) {
			if (c == '¶') {
				visitedSeperator = true;
			}
			return Character.isLetterOrDigit(c) || c == '¶' || c == '\u00A0' || c == '\u00B7' || c == '\u0300'
					|| c == '\u0301' || c == '\u0304' || c == '\u0306';
		}

		public Token next() throws IOException {
			// The flag is cleared before each token, so the 1000-position gap applies only to a
			// token that itself contained a pilcrow. Phrase and proximity queries then see a large
			// distance across that separator.
			visitedSeperator = false;
			Token token = super.next();
			if (visitedSeperator && token != null) {
				token.setPositionIncrement(1000);
			}
			return token;
		}
	}

	public DefaultAnalyzer(WeightTable weightTableNL) {
		m_weightTableNL = weightTableNL;
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new DefaultTokenizer(reader, m_weightTableNL);
	}
}
