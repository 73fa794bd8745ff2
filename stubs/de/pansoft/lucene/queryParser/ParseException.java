/*
 * Replacement for the maker's own query parser (de.pansoft.lucene.queryParser), which can't be had:
 * the error of QueryParser, carrying the message of Lucene's ParseException.
 */
package de.pansoft.lucene.queryParser;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
