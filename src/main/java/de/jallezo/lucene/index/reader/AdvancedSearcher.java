/*
 * Runs an advanced dictionary search and exposes its hits. getInstance builds the searcher with
 * the query map and language flags, attaches an AdvancedSearchAnalyzer and the factory's
 * IndexReader, and then calls search. search asks QueryGenerator for a Lucene query, runs it in
 * index order and keeps the Hits. If fuzzy search is on and a single-term query on
 * HEADWORD_ADVANCED finds nothing, it retries with a FuzzyQuery on HEADWORD_FUZZY and sets the
 * fuzzy flag when that retry finds hits. Callers then read results through getResultSize and
 * getResultEntry. Errors reach the caller as AdvancedSearchException carrying a message key.
 */
package de.jallezo.lucene.index.reader;

import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.lucene.query.QueryGenerator;
import de.pansoft.lucene.queryParser.QueryParser;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;

/**
 * Die Klasse wird genutzt, um die erweiterte Suche auszufuehren.
 *
 */
public class AdvancedSearcher
{
	/**
	 * These are message keys, not display text; search passes them as the AdvancedSearchException
	 * message.
	 */
	private static final String PARSE_ERROR			= "SearchView.error.parse";
	private static final String TOO_MANY_CLAUSES	= "SearchView.error.tooManyClauses";
	private static final String NO_QUERY_ERROR = "SearchView.error.noQuery";
		
	/**
	 * Fehler bei der Suche
	 */
	public static class AdvancedSearchException extends Exception
	{
		/**
		 * @param message Schluessel fuer Mehrsprachigkeit
		 */
		public AdvancedSearchException(String message)
		{
			super(message);
		}
    }

	/**
	 * Dient als Behaelter fuer einen Lemmaeintrag und soll mit der Klasse
	 * <code>HeadwordEntry</code> identisch sein
	 *
	 */
	public static class HeadwordEntry
	{
		private String m_id;
		private int m_lang;
		private int m_langIndex;
		private int m_compoundIndex;
		private String m_text;
		private String resultIcon;

		/**
		 * @param document Document
		 */
		private HeadwordEntry(Document document)
		{
			// The language comes from whichever index field the document carries: INDEX_LANG1
			// gives 1, otherwise INDEX_LANG2 gives 2, and with neither it is 3 and m_langIndex
			// stays 0.
			if (document.get("INDEX_LANG1") != null)
			{
				m_langIndex = Integer.parseInt(document.get("INDEX_LANG1"));
				m_lang = 1;
			}
			else if (document.get("INDEX_LANG2") != null)
			{
				m_langIndex = Integer.parseInt(document.get("INDEX_LANG2"));
				m_lang = 2;
			}
			else
			{
				m_lang = 3;
			}
			// INDEX is parsed without a null check, so a hit document lacking it makes
			// Integer.parseInt throw NumberFormatException.
			m_compoundIndex = Integer.parseInt(document.get("INDEX"));
			m_id = document.get("ID");
			m_text = document.get("NAME");
			resultIcon = document.get("RESULT_ICON");
		}
		
		/**
		 * @return id
		 */
		public String getId()
		{
			return m_id;
		}

		/**
		 * @return int
		 */
		public int getLang()
		{
			return m_lang;
		}

		/**
		 * @return int
		 */
		public int getLangIndex()
		{
			return m_langIndex;
		}

		/**
		 * @return int
		 */
		public int getCompoundIndex()
		{
			return m_compoundIndex;
		}

		/**
		 * @return String
		 */
		public String getText()
		{
			return m_text;
		}
		
		/**
		 * return the resultIcon
		 */
		public String getResultIcon (){
			return this.resultIcon;
		}
	}

	/**
	 * Handed unchanged to QueryGenerator.getQuery together with the two language flags.
	 */
	private Map<String, String> m_query;
	/**
	 * Stays null until a search call gets results; getResultSize and getResultEntry treat null as
	 * an empty result.
	 */
	private Hits m_hits;
	private boolean m_lang1;
	private boolean m_lang2;
	private IndexReader m_indexReader;
	private QueryGenerator m_queryGenerator = new QueryGenerator();
	private Analyzer m_analyzer;
	/**
	 * Reset at the start of every search call, and set to true only when the fuzzy retry found at
	 * least one hit.
	 */
	private boolean m_isFuzzyResult;
	private boolean m_useFuzzySearch;

	/**
	 * @param query Map<String,String>
	 * @param lang1 boolean
	 * @param lang2 boolean
	 * @param useFuzzySearch boolean
	 */
	public AdvancedSearcher(Map<String,String> query, boolean lang1, boolean lang2, boolean useFuzzySearch)
	{
		super();
		m_query = query;
		m_lang1 = lang1;
		m_lang2 = lang2;
		m_useFuzzySearch = useFuzzySearch;
	}

	/**
	 * @return IndexReader
	 */
	public IndexReader getIndexReader() 
	{
		return m_indexReader;
	}

	/**
	 * @param indexReader IndexReader
	 */
	public void setIndexReader(IndexReader indexReader) 
	{
		m_indexReader = indexReader;
	}

	/**
	 * @return Analyzer
	 */
	public Analyzer getAnalyzer() 
	{
		return m_analyzer;
	}

	/**
	 * @param analyzer Analyzer
	 */
	public void setAnalyzer(Analyzer analyzer) 
	{
		m_analyzer = analyzer;
	}

	/**
	 * @return int
	 */
	public int getResultSize()
	{
		if (m_hits != null)
		{
			return m_hits.length();
		}
		return 0;
	}

	/**
	 * @param i int
	 * @return HeadwordEntry
	 */
	public HeadwordEntry getResultEntry(int i)
	{
		// Returns null when no search has produced hits or when loading the document throws
		// IOException.
		if (m_hits != null)
		{
			try 
			{
				return new HeadwordEntry(m_hits.doc(i));
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @throws AdvancedSearchException
	 */
	public void search() throws AdvancedSearchException
	{
		// The reset keeps a fuzzy flag from an earlier call from applying to this result.
		m_isFuzzyResult = false;
		
		Query query = null;
		try
		{
			query = m_queryGenerator.getQuery(m_lang1, m_lang2, m_query, m_analyzer);
		}
		catch (ParseException pe)
		{
			throw new AdvancedSearchException (PARSE_ERROR);
		}
		// A null query from the generator is reported as NO_QUERY_ERROR instead of being searched.
		if (query == null)
		{
			throw new AdvancedSearchException(NO_QUERY_ERROR);
		}
		
		IndexSearcher indexSearcher = new IndexSearcher(m_indexReader);
		
		// This static limit applies to every BooleanQuery in the JVM; a query that still exceeds
		// it throws TooManyClauses, which is mapped to TOO_MANY_CLAUSES below.
		BooleanQuery.setMaxClauseCount(10000);

		try
		{
			// Sort.INDEXORDER orders hits by document number, not by score.
			m_hits = indexSearcher.search(query, Sort.INDEXORDER);
			// Ohne Treffer bei einer einfachen Stichwortsuche unscharf weitersuchen
			if (m_useFuzzySearch)
			{
				if ((m_hits.length() == 0) && (query instanceof TermQuery))
				{
					TermQuery termQuery = (TermQuery)query;              
					if ("HEADWORD_ADVANCED".equals(termQuery.getTerm().field()))
					{
						// The similarity threshold depends on the query string length, which
						// includes the field prefix. For the form HEADWORD_ADVANCED:text (18
						// characters of prefix), text of up to 4 characters gives 0.9, 5 to 8
						// characters gives 0.7, and longer text gives 0.8. For example, "haus"
						// gives 22 characters and therefore 0.9.
						float simi = 0.8f;
						if (termQuery.toString().length() < 23)
						{
							simi = 0.9f;
						}
						else if (termQuery.toString().length() < 27)
						{
							simi = 0.7f;
						}
				        // The term text is analyzed again for HEADWORD_FUZZY by rebuildQuery
				        // before it is made fuzzy.
				        query = new FuzzyQuery(rebuildQuery("HEADWORD_FUZZY", 
				        		termQuery.getTerm().text(), m_analyzer), simi);
				        m_hits = indexSearcher.search(query, Sort.INDEXORDER);
				        // m_hits already holds the fuzzy result here even if it is empty; only the
				        // flag depends on the count.
				        if (m_hits.length() > 0)
				        {
				        	m_isFuzzyResult = true;
				        }
					}
				}
			}
		}
		catch (IOException e)
		{
			// IOException and any other Throwable are printed and not rethrown, so search returns
			// normally and m_hits keeps its previous value.
			e.printStackTrace();
		}
		catch (BooleanQuery.TooManyClauses tmc)
		{
			throw new AdvancedSearchException(TOO_MANY_CLAUSES);
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
	}
	
	/**
	 * Parses the text with the analyzer for the given field and returns the term of the parsed
	 * query. The cast assumes the parser yields a TermQuery; any other result throws
	 * ClassCastException, which search catches as a Throwable. The parser's own ParseException is
	 * converted to Lucene's ParseException.
	 */
	private Term rebuildQuery (String fieldName, String text, Analyzer analyzer) throws ParseException
	{
		QueryParser queryParser = new QueryParser(fieldName, analyzer);
		TermQuery query;
		try
		{
			query = (TermQuery)queryParser.parse(text);
		}
		catch (de.pansoft.lucene.queryParser.ParseException e)
		{
			throw new ParseException(e.getMessage());
		}
		
		return query.getTerm();
	}

	/**
	 * @param luceneFactory LuceneFactory
	 * @param weightTableNL WeightTable
	 * @param weightTableAC WeightTable
	 * @param query Map<String,String>
	 * @param lang1 boolean
	 * @param lang2 boolean
	 * @param useFuzzySearch boolean
	 * @return AdvancedSearcher
	 * @throws AdvancedSearchException
	 */
	public static AdvancedSearcher getInstance(LuceneFactory luceneFactory, WeightTable weightTableNL, 
			WeightTable weightTableAC, Map<String,String> query, boolean lang1, boolean lang2, 
			boolean useFuzzySearch) throws AdvancedSearchException
	{
		// The analyzer and reader must be set before search runs, because search uses both
		// directly. The IOException caught here can only come from getIndexReader, since search
		// does not declare one.
		AdvancedSearcher advancedSearcher = new AdvancedSearcher(query, lang1, lang2, useFuzzySearch);
		Analyzer advancedSearchAnalyzer = new AdvancedSearchAnalyzer(weightTableNL, weightTableAC);
		advancedSearcher.setAnalyzer(advancedSearchAnalyzer);
		try
		{
			advancedSearcher.setIndexReader(luceneFactory.getIndexReader());
			advancedSearcher.search();
		} 
		catch (IOException e) 
		{
			throw new RuntimeException(e);
		}
		return advancedSearcher;
	}

	/**
	 * @return isFuzzyResult
	 */
	public boolean isFuzzyResult() 
	{
		return m_isFuzzyResult;
	}
}
