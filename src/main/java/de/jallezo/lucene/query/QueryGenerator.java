/*
 * Builds one Lucene query from a map of field names to search strings, optionally restricted to
 * one language. getQuery walks a fixed list of field names in order. For each one present with a
 * non-empty value, enhanceQuery expands the '#' near shortcut through handleNearShortcut and
 * parses the result with a parser whose default field is that name. It then folds the parsed query
 * into the running result with mergeQueries. mergeQueries either extends a BooleanQuery that
 * testBooleanQuery accepts, in place, or wraps both sides as MUST clauses of a new BooleanQuery
 * via stackQuery.
 */
package de.jallezo.lucene.query;

import de.pansoft.lucene.queryParser.QueryParser;

import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class QueryGenerator {
    
    /**
     * Methode für die Erzeugung einer Lucene-Query aus den übergebenen Suchfeldern.
     * 
     * @param lang1 true, wenn in Sprache 1 gesucht werden soll, ansonsten false
     * @param lang2 true, wenn in Sprache 2 gesucht werden soll, ansonsten false
     * @param query Map mit den verschiedenen Suchfeldern
     * @param analyzer Analyzer zum splitten der Suchwoerter in Tokens
     * @return die generierte Query
     * @throws ParseException
     */
    public Query getQuery(boolean lang1, boolean lang2, Map< String, String > query, Analyzer analyzer) throws ParseException
    {
        // Stays null until a language filter or a field query is added, and is returned as null
        // when neither happens.
        Query compoundQuery = null;

        // A LANG filter is added only when exactly one language is selected; with both or neither
        // flag set, no language restriction applies.
        if (lang1 && !lang2) {
            compoundQuery = new TermQuery(new Term("LANG", "1"));
        }
        if (!lang1 && lang2) {
            compoundQuery = new TermQuery(new Term("LANG", "2"));
        }
        // The order of these checks fixes the order in which field queries are merged; map keys
        // not named here are ignored.
        if (query.containsKey("ID") ) {
            compoundQuery = enhanceQuery(compoundQuery, "ID", query.get("ID"), analyzer );
        }

        if (query.containsKey("HEADWORD_ADVANCED")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED", query.get("HEADWORD_ADVANCED"), analyzer );
        }
        if (query.containsKey("HEADWORD_ADVANCED_SEP")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED_SEP", query.get("HEADWORD_ADVANCED_SEP"), analyzer );
        }
        if (query.containsKey("HEADWORD_ADVANCED_AC")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED_AC", query.get("HEADWORD_ADVANCED_AC"), analyzer );
        }
        if (query.containsKey("HEADWORD_ADVANCED_JAP")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED_JAP", query.get("HEADWORD_ADVANCED_JAP"), analyzer );
        }

        if (query.containsKey("FULL_TEXT")) {
            compoundQuery = enhanceQuery(compoundQuery,"FULL_TEXT", query.get("FULL_TEXT"), analyzer );
        }
        if (query.containsKey("FULL_TEXT_JAP")) {
            compoundQuery = enhanceQuery(compoundQuery,"FULL_TEXT_JAP", query.get("FULL_TEXT_JAP"), analyzer );
        }
        
        if (query.containsKey("CATEGORY")) {
            compoundQuery = enhanceQuery(compoundQuery,"CATEGORY", query.get("CATEGORY"), analyzer );
        }
        if (query.containsKey("AUTHORS")) {
            compoundQuery = enhanceQuery(compoundQuery,"AUTHORS", query.get("AUTHORS"), analyzer );
        }
        if (query.containsKey("DATATION")) {
            compoundQuery = enhanceQuery(compoundQuery,"DATATION", query.get("DATATION"), analyzer );
        }
        if (query.containsKey("ETIMOLOGY")) {
            compoundQuery = enhanceQuery(compoundQuery,"ETIMOLOGY", query.get("ETIMOLOGY"), analyzer );
        }
        if (query.containsKey("PHRASEOLOGY")) {
            compoundQuery = enhanceQuery(compoundQuery,"PHRASEOLOGY", query.get("PHRASEOLOGY"), analyzer );
        }
        if (query.containsKey("PHRASAL_VERBS")) {
            compoundQuery = enhanceQuery(compoundQuery,"PHRASAL_VERBS", query.get("PHRASAL_VERBS"), analyzer );
        }
        if (query.containsKey("TRANSLATION")) {
            compoundQuery = enhanceQuery(compoundQuery,"TRANSLATION", query.get("TRANSLATION"), analyzer );
        }
        if (query.containsKey("INFLECTION")) {
            compoundQuery = enhanceQuery(compoundQuery,"INFLECTION", query.get("INFLECTION"), analyzer );
        }
        if (query.containsKey("XSIN")) {
            compoundQuery = enhanceQuery(compoundQuery,"XSIN", query.get("XSIN"), analyzer );
        }
        if (query.containsKey("XCONTR")) {
            compoundQuery = enhanceQuery(compoundQuery,"XCONTR", query.get("XCONTR"), analyzer );
        }
        if (query.containsKey("NUMBER")) {
            compoundQuery = enhanceQuery(compoundQuery,"NUMBER", query.get("NUMBER"), analyzer );
        }
        if (query.containsKey("ARTICLE")) {
            compoundQuery = enhanceQuery(compoundQuery,"ARTICLE", query.get("ARTICLE"), analyzer );
        }
        if (query.containsKey("TYPE")) {
            compoundQuery = enhanceQuery(compoundQuery, "TYPE", query.get("TYPE"), analyzer );
        }
        if (query.containsKey("YEAR")) {
            compoundQuery = enhanceQuery(compoundQuery,"YEAR", query.get("YEAR"), analyzer );
        }
        if (query.containsKey("TITLE")) {
            compoundQuery = enhanceQuery(compoundQuery, "TITLE", query.get( "TITLE" ), analyzer );
        }
        if (query.containsKey("KEYWORD")) {
            compoundQuery = enhanceQuery(compoundQuery, "KEYWORD", query.get( "KEYWORD"), analyzer);
        }
        if (query.containsKey("DE_TEXT")) {
            compoundQuery = enhanceQuery(compoundQuery,"DE_TEXT", query.get("DE_TEXT"), analyzer );
        }
        if (query.containsKey("FR_TEXT")) {
            compoundQuery = enhanceQuery(compoundQuery,"FR_TEXT", query.get("FR_TEXT"), analyzer );
        }
        // The same map always yields the same structure, since fields are visited in this fixed
        // order regardless of the map's iteration order.
        return compoundQuery;
    }

    /**
     * Erzeugt eine erweiterste Lucene-Query aus den übergebenen Informationen.
     * 
     * @param compoundQuery aktueller Stand der Query
     * @param field Feld für das eine Query erstellt werden soll
     * @param content Suchbegriff für das Feld
     * @param analyzer Analyser zum Tokenisieren des Suchbegriffs
     * @return Lucene-Query für das Feld und den Suchbegriff
     * @throws ParseException
     */
    private Query enhanceQuery(Query compoundQuery, String field, String content, Analyzer analyzer) throws ParseException
    {
        Query query;
        // Null or empty content skips parsing and returns compoundQuery unchanged.
        if (content != null && content.length() > 0) {
            // A new parser per call, with this field as its default, so unprefixed terms in
            // content search only this field.
            QueryParser queryParser = new QueryParser(field, analyzer);
            try {
                query = queryParser.parse(handleNearShortcut(content));
            } catch (de.pansoft.lucene.queryParser.ParseException e) {
                // Translates the parser's own exception into Lucene's ParseException, keeping only
                // the message.
                throw new ParseException(e.getMessage());
            }
            compoundQuery = mergeQueries( compoundQuery, query );
            return compoundQuery;
        }
        return compoundQuery;
    }
    
    /**
     * Analysiert den übergebenen Suchbegriff darauf, 
     * ob das Suche-in-der-Nähe Kürzel im Suchstring enthalten ist.
     * Wenn ja, wird dieser Syntaxteil durch eine Lucene-Aquivalent ersetzt.
     * 
     * @param content
     * @return der Suchstring nachdem das Kürzel durch eine Lucene-Syntax ersetzt wurde
     * @throws ParseException Lucene-Parse Exception
     */
    private String handleNearShortcut(String content) throws ParseException {
        try {
            // Turns "word # word" into a slop-3 phrase. The opening quote goes before the word
            // preceding the first '#', the closing quote and ~3 after the word following the last
            // '#', and every '#' is removed. For "bar # baz", start ends at 0 and end at 9, giving
            // "\"bar # baz\"~3" and then "\"bar  baz\"~3".
            if (content != null && content.indexOf('#') != -1) {
                int start = content.indexOf('#');
                boolean alphanum = false;
                // Walks left from the first '#', skipping non-alphanumerics until a word is met,
                // and leaves start on that word's first character. Index 0 is never examined, so a
                // word at the very beginning leaves start at 0.
                while (--start > 0) {
                    if (Character.isLetterOrDigit(content.charAt(start))) {
                        alphanum = true;
                        continue;
                    }
                    if (alphanum) {
                        start++;
                        break;
                    }
                }
                alphanum = false;
                int end = content.lastIndexOf('#');
                // Walks right from the last '#', past any non-alphanumerics and then through the
                // following word. end becomes the first index after that word, or the string
                // length.
                while (++end < content.length()) {
                    if (Character.isLetterOrDigit(content.charAt(end))) {
                        alphanum = true;
                        continue;
                    }
                    if (alphanum) {
                        break;
                    }
                }
                StringBuffer newContent = new StringBuffer(content);
                newContent.insert(start, '"');
                // The + 1 accounts for the quote just inserted at start, which always lies at or
                // before end.
                newContent.insert(end + 1, "\"~3");
                return newContent.toString().replaceAll("#", "");
            }
        } catch (Throwable t) {
            throw new ParseException(t.getMessage());
        }
        return content;
    }
    
    /**
     * Mergt zwei Querys miteinander zu einer gemeinsamen Query.
     * 
     * @param compoundQuery erste Query
     * @param query zweite Query
     * 
     * @return gemergte Query
     */
    private Query mergeQueries(Query compoundQuery, Query query) {
        // A null side means nothing to merge, so the other side is returned unchanged; this is how
        // the first query becomes the result.
        if (compoundQuery == null)
            return query;
        if (query == null)
            return compoundQuery;

        // When both are boolean and both pass the test, the new query's clauses are appended to
        // compoundQuery in place, keeping their own occur flags.
        if (compoundQuery instanceof BooleanQuery && query instanceof BooleanQuery) {
            if (testBooleanQuery((BooleanQuery) compoundQuery)
                    && testBooleanQuery((BooleanQuery) query)) {
                BooleanClause[] booleanClauses = ((BooleanQuery) query).getClauses();
                for (int i = 0; i < booleanClauses.length; i++) {
                    ((BooleanQuery) compoundQuery).add(booleanClauses[i]);
                }
            }
            else
            {
                compoundQuery = stackQuery(compoundQuery, query);
            }
        }
        else if (compoundQuery instanceof BooleanQuery)
        {
            // compoundQuery is extended in place with the whole new query as one more MUST clause.
            if (testBooleanQuery((BooleanQuery) compoundQuery)) {
                ((BooleanQuery) compoundQuery).add(query, BooleanClause.Occur.MUST);
            }
            else
            {
                compoundQuery = stackQuery(compoundQuery, query);
            }
        }
        else if (query instanceof BooleanQuery)
        {
            // Here the new boolean query absorbs compoundQuery as a MUST clause and becomes the
            // result.
            if (testBooleanQuery((BooleanQuery) query)) {
                ((BooleanQuery) query).add(compoundQuery, BooleanClause.Occur.MUST);
                compoundQuery = query;
            }
            else
            {
                compoundQuery = stackQuery(compoundQuery, query);
            }
        }
        else
        {
            // Neither side is boolean, for example the LANG TermQuery and a single-term field
            // query, so both go into a fresh two-clause conjunction.
            compoundQuery = stackQuery(compoundQuery, query);
        }
        return compoundQuery;
    }
    
    /**
     * Testet ob eine BooleanQuery hinzugefügt wird oder ergänzt.
     * 
     * @param query
     * @return true, wenn die Klauseln der Query ergänzt werden können
     */
    private boolean testBooleanQuery(BooleanQuery query) {
        // A query with exactly one clause counts as extendable whatever that clause's occur flag.
        // Otherwise every clause must be required and none prohibited. With zero clauses the loop
        // is skipped and the result is true.
        BooleanClause[] booleanClauses = query.getClauses();
        if (booleanClauses.length == 1)
            return true;
        for (int i = 0; i < booleanClauses.length; i++) {
            if (!booleanClauses[i].isRequired() || booleanClauses[i].isProhibited())
                return false;
        }
        return true;
    }

    /**
     * Generiert eine neue BooleanQuery aus den übergebenen Querys
     * 
     * @param query1
     * @param query2
     * 
     * @return die generierte Query
     */
    private BooleanQuery stackQuery(Query query1, Query query2) {
        // Nests both inputs unchanged as required clauses, so any optional or prohibited clauses
        // inside them keep their meaning within the new conjunction.
        BooleanQuery tempQuery = new BooleanQuery();
        tempQuery.add(query1, BooleanClause.Occur.MUST);
        tempQuery.add(query2, BooleanClause.Occur.MUST);
        return tempQuery;
    }

}
