/*
 * Chooses a tokenizer per field. ID values are split on whitespace only, and the three advanced AC
 * headword fields share one DefaultAnalyzer on the AC weight table. Every other field uses a
 * DefaultAnalyzer on the NL weight table.
 */
package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.Reader;
import java.util.HashMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;

public class AdvancedSearchAnalyzer extends Analyzer {
	private Analyzer m_defaultAnalyzer = null;
	private HashMap<String, Analyzer> m_analyzers = new HashMap<String, Analyzer>();

	public AdvancedSearchAnalyzer(WeightTable weightTableNL, WeightTable weightTableAC) {
		m_defaultAnalyzer = new DefaultAnalyzer(weightTableNL);

		// IDs are split only at whitespace, so they keep punctuation and pass through no weight
		// table.
		Analyzer keywordAnalyzer = new Analyzer() {
			public TokenStream tokenStream(String fieldName, Reader reader) {
				return new WhitespaceTokenizer(reader);
			}
		};

		m_analyzers.put("ID", keywordAnalyzer);

		DefaultAnalyzer acAnalyzer = new DefaultAnalyzer(weightTableAC);

		m_analyzers.put("HEADWORD_ADVANCED_AC", acAnalyzer);
		m_analyzers.put("HEADWORD_ADVANCED_MONO_AC", acAnalyzer);
		m_analyzers.put("HEADWORD_ADVANCED_POLY_AC", acAnalyzer);
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		Analyzer analyzer = getAnalyzer(fieldName);
		return analyzer.tokenStream(fieldName, reader);
	}

	private Analyzer getAnalyzer(String fieldName) {
		Analyzer analyzer = m_analyzers.get(fieldName);
		// Field names missing from the map fall back to the default analyzer, and so does null,
		// because HashMap accepts a null key.
		if (analyzer == null) {
			analyzer = m_defaultAnalyzer;
		}
		return analyzer;
	}
}
