/*
 * Replacement for the maker's own query parser (de.pansoft.lucene.queryParser), which can't be had:
 * it hands on to Lucene's org.apache.lucene.queryParser.QueryParser.
 */
package de.pansoft.lucene.queryParser;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;

public class QueryParser {
	private org.apache.lucene.queryParser.QueryParser m_queryParser;

	public QueryParser(String field, Analyzer analyzer) {
		m_queryParser = new org.apache.lucene.queryParser.QueryParser(field, analyzer);
	}

	public Query parse(String query) throws ParseException {
		try {
			return m_queryParser.parse(query);
		} catch (org.apache.lucene.queryParser.ParseException e) {
			throw new ParseException(e.getMessage());
		}
	}
}
