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
     * @param m_lang1 true, wenn in Sprache 1 gesucht werden soll, ansonsten false
     * @param m_lang2 true, wenn in Sprache 2 gesucht werden soll, ansonsten false
     * @param m_query Map mit den verschiedenen Suchfeldern
     * @param analyzer Analyzer zum splitten der Suchwoerter in Tokens
     * @return die generierte Query
     * @throws ParseException
     */
    public Query getQuery(boolean m_lang1, boolean m_lang2, Map< String, String > m_query, Analyzer analyzer) throws ParseException
    {
        Query compoundQuery = null;

        if (m_lang1 && !m_lang2) {
            compoundQuery = new TermQuery(new Term("LANG", "1"));
        }
        if (!m_lang1 && m_lang2) {
            compoundQuery = new TermQuery(new Term("LANG", "2"));
        }
        if (m_query.containsKey("ID") ) {
            compoundQuery = enhanceQuery(compoundQuery, "ID", m_query.get("ID"), analyzer );
        }

        if (m_query.containsKey("HEADWORD_ADVANCED")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED", m_query.get("HEADWORD_ADVANCED"), analyzer );
        }
        if (m_query.containsKey("HEADWORD_ADVANCED_SEP")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED_SEP", m_query.get("HEADWORD_ADVANCED_SEP"), analyzer );
        }
        if (m_query.containsKey("HEADWORD_ADVANCED_AC")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED_AC", m_query.get("HEADWORD_ADVANCED_AC"), analyzer );
        }
        if (m_query.containsKey("HEADWORD_ADVANCED_JAP")) {
            compoundQuery = enhanceQuery(compoundQuery,"HEADWORD_ADVANCED_JAP", m_query.get("HEADWORD_ADVANCED_JAP"), analyzer );
        }

        if (m_query.containsKey("FULL_TEXT")) {
            compoundQuery = enhanceQuery(compoundQuery,"FULL_TEXT", m_query.get("FULL_TEXT"), analyzer );
        }
        if (m_query.containsKey("FULL_TEXT_JAP")) {
            compoundQuery = enhanceQuery(compoundQuery,"FULL_TEXT_JAP", m_query.get("FULL_TEXT_JAP"), analyzer );
        }
        
        if (m_query.containsKey("CATEGORY")) {
            compoundQuery = enhanceQuery(compoundQuery,"CATEGORY", m_query.get("CATEGORY"), analyzer );
        }
        if (m_query.containsKey("AUTHORS")) {
            compoundQuery = enhanceQuery(compoundQuery,"AUTHORS", m_query.get("AUTHORS"), analyzer );
        }
        if (m_query.containsKey("DATATION")) {
            compoundQuery = enhanceQuery(compoundQuery,"DATATION", m_query.get("DATATION"), analyzer );
        }
        if (m_query.containsKey("ETIMOLOGY")) {
            compoundQuery = enhanceQuery(compoundQuery,"ETIMOLOGY", m_query.get("ETIMOLOGY"), analyzer );
        }
        if (m_query.containsKey("PHRASEOLOGY")) {
            compoundQuery = enhanceQuery(compoundQuery,"PHRASEOLOGY", m_query.get("PHRASEOLOGY"), analyzer );
        }
        if (m_query.containsKey("PHRASAL_VERBS")) {
            compoundQuery = enhanceQuery(compoundQuery,"PHRASAL_VERBS", m_query.get("PHRASAL_VERBS"), analyzer );
        }
        if (m_query.containsKey("TRANSLATION")) {
            compoundQuery = enhanceQuery(compoundQuery,"TRANSLATION", m_query.get("TRANSLATION"), analyzer );
        }
        if (m_query.containsKey("INFLECTION")) {
            compoundQuery = enhanceQuery(compoundQuery,"INFLECTION", m_query.get("INFLECTION"), analyzer );
        }
        if (m_query.containsKey("XSIN")) {
            compoundQuery = enhanceQuery(compoundQuery,"XSIN", m_query.get("XSIN"), analyzer );
        }
        if (m_query.containsKey("XCONTR")) {
            compoundQuery = enhanceQuery(compoundQuery,"XCONTR", m_query.get("XCONTR"), analyzer );
        }
        if (m_query.containsKey("NUMBER")) {
            compoundQuery = enhanceQuery(compoundQuery,"NUMBER", m_query.get("NUMBER"), analyzer );
        }
        if (m_query.containsKey("ARTICLE")) {
            compoundQuery = enhanceQuery(compoundQuery,"ARTICLE", m_query.get("ARTICLE"), analyzer );
        }
        if (m_query.containsKey("TYPE")) {
            compoundQuery = enhanceQuery(compoundQuery, "TYPE", m_query.get("TYPE"), analyzer );
        }
        if (m_query.containsKey("YEAR")) {
            compoundQuery = enhanceQuery(compoundQuery,"YEAR", m_query.get("YEAR"), analyzer );
        }
        if (m_query.containsKey("TITLE")) {
            compoundQuery = enhanceQuery(compoundQuery, "TITLE", m_query.get( "TITLE" ), analyzer );
        }
        if (m_query.containsKey("KEYWORD")) {
            compoundQuery = enhanceQuery(compoundQuery, "KEYWORD", m_query.get( "KEYWORD"), analyzer);
        }
        if (m_query.containsKey("DE_TEXT")) {
            compoundQuery = enhanceQuery(compoundQuery,"DE_TEXT", m_query.get("DE_TEXT"), analyzer );
        }
        if (m_query.containsKey("FR_TEXT")) {
            compoundQuery = enhanceQuery(compoundQuery,"FR_TEXT", m_query.get("FR_TEXT"), analyzer );
        }
        return compoundQuery;
    }

    /**
     * Erzeugt eine erweiterste Lucene-Query aus den übergebenen Informationen.
     * 
     * @param compoundQuery aktueller Stand der Query
     * @param field Feld für das eine Query erstellt werden soll
     * @param content Suchbegriff für das Feld
     * @param m_analyzer Analyser zum Tokenisieren des Suchbegriffs
     * @return Lucene-Query für das Feld und den Suchbegriff
     * @throws ParseException
     */
    private Query enhanceQuery(Query compoundQuery, String field, String content, Analyzer m_analyzer) throws ParseException
    {
        Query query;
        if (content != null && content.length() > 0) {
            QueryParser queryParser = new QueryParser(field, m_analyzer);
            try {
                query = queryParser.parse(handleNearShortcut(content));
            } catch (de.pansoft.lucene.queryParser.ParseException e) {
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
     * @param field
     * @return der Suchstring nachdem das Kürzel durch eine Lucene-Syntax ersetzt wurde
     * @throws ParseException Lucene-Parse Exception
     */
    private String handleNearShortcut(String field) throws ParseException {
        try {
            if (field != null && field.indexOf('#') != -1) {
                int start = field.indexOf('#');
                boolean alphanum = false;
                while (--start > 0) {
                    if (Character.isLetterOrDigit(field.charAt(start))) {
                        alphanum = true;
                        continue;
                    }
                    if (alphanum) {
                        start++;
                        break;
                    }
                }
                alphanum = false;
                int end = field.lastIndexOf('#');
                while (++end < field.length()) {
                    if (Character.isLetterOrDigit(field.charAt(end))) {
                        alphanum = true;
                        continue;
                    }
                    if (alphanum) {
                        break;
                    }
                }
                StringBuffer newField = new StringBuffer(field);
                newField.insert(start, '"');
                newField.insert(end + 1, "\"~3");
                return newField.toString().replaceAll("#", "");
            }
        } catch (Throwable t) {
            throw new ParseException(t.getMessage());
        }
        return field;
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
        if (compoundQuery == null)
            return query;
        if (query == null)
            return compoundQuery;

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
        BooleanQuery tempQuery = new BooleanQuery();
        tempQuery.add(query1, BooleanClause.Occur.MUST);
        tempQuery.add(query2, BooleanClause.Occur.MUST);
        return tempQuery;
    }

}
