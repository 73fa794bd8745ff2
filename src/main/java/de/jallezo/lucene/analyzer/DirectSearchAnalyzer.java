/*
 * Treats every character, whitespace included, as a token character, so the whole input becomes
 * one token normalized through the weight table. The input is split only when the normalized text
 * reaches 255 characters.
 */
package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

public class DirectSearchAnalyzer extends Analyzer {
    public static class DirectSearchTokenizer extends JalleZoTokenizer {
        public DirectSearchTokenizer(Reader input, WeightTable weightTable) {
            super(input, weightTable);
        }

        protected boolean isTokenChar(char c) {
            return true;
        }
    }

    private WeightTable m_weightTable;

    public DirectSearchAnalyzer(WeightTable weightTable) {
        m_weightTable = weightTable;
    }

    public TokenStream tokenStream(String fieldName, Reader reader) {
        return new DirectSearchTokenizer(reader, m_weightTable);
    }
}
