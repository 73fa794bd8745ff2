/*
 * Looks up dictionary headwords in a Lucene index in three ways: by the first indexed term at or
 * after an analyzed text, by a numeric index field, and by ID with the stored content. getInstance
 * wires a DirectSearchAnalyzer and the factory's IndexReader, then reads three entry counts from a
 * serialized sizes file in the index path. In both getSize and the lookups, lang1 alone selects
 * the LANG1 field, lang2 alone the LANG2 field, and both or neither select the neutral field.
 * Lookups return HeadwordEntry or DetailEntry wrappers, or null when nothing matches or an
 * IOException has been logged.
 */
package de.jallezo.lucene.index.reader;

import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.analyzer.DirectSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.lang.invoke.MethodHandles;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.index.TermPositions;

/**
 * Die Klasse wird genutzt, um die Headword-Suche möglich zu machen.  
 *
 */
public class HeadwordSearcher
{
	private static final Log LOG = LogFactory.getLog(MethodHandles.lookup().lookupClass());
	
	private IndexReader m_indexReader;
	private Analyzer m_analyzer;
	/**
	 * The three entry counts are filled in by getInstance from the sizes file and read through
	 * getSize.
	 */
	private int m_indexNeutral;
	private int m_indexLang1;
	private int m_indexLang2;

	/**
	 * Wird genutzt um ein Lemma ohne XML-inhalt zu behalten
	 *
	 */
	public static class HeadwordEntry
	{
		private String m_id;
		private int m_lang;
		private int m_langIndex;
		private int m_compoundIndex;
		private String m_text;

		/**
		 * @param document Document
		 */
		private HeadwordEntry(Document document)
		{
			// The language is 1 when INDEX_LANG1 is present, 2 when only INDEX_LANG2 is, and 3
			// otherwise, in which case m_langIndex stays 0.
			if (document.get("INDEX_LANG1") != null)
			{
				m_langIndex = Integer.parseInt(document.get(
					"INDEX_LANG1"));
				m_lang = 1;
			}
			else if (document.get("INDEX_LANG2") != null)
			{
				m_langIndex = Integer.parseInt(document.get(
					"INDEX_LANG2"));
				m_lang = 2;
			}
			else
			{
				m_lang = 3;
			}
			// Guarded, so a document without INDEX keeps m_compoundIndex at 0 instead of throwing.
			if (document.get("INDEX") != null)
			{
				m_compoundIndex = Integer.parseInt(document.get("INDEX"));
			}
			m_id = document.get("ID");
			m_text = document.get("NAME");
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
	}

	/**
	 * Wird genutzt um ein Lemma mit dem Lemma-inhalt zu behalten 
	 *
	 */
	public static class DetailEntry extends HeadwordEntry
	{
		/**
		 * Holds the stored CONTENT field; setXml lets a caller replace it after loading.
		 */
		private String m_xml;

		/**
		 * @param document Document
		 */
		private DetailEntry(Document document)
		{
			super(document);
			m_xml = document.get("CONTENT");
		}
		
		/**
		 * @return XML
		 */
		public String getXml()
		{
			return m_xml;
		}
		
		/**
		 * @param xml XML-inhalt des Lemmas
		 */
		public void setXml(String xml)
		{
			m_xml = xml;
		}
	}

	/**
	 * @return int
	 */
	public int getIndexLang1() 
	{
		return m_indexLang1;
	}

	/**
	 * @param indexLang1 int
	 */
	public void setIndexLang1(int indexLang1) 
	{
		m_indexLang1 = indexLang1;
	}

	/**
	 * @return int
	 */
	public int getIndexLang2() 
	{
		return m_indexLang2;
	}

	/**
	 * @param indexLang2 int
	 */
	public void setIndexLang2(int indexLang2) 
	{
		m_indexLang2 = indexLang2;
	}

	/**
	 * @return int
	 */
	public int getIndexNeutral() 
	{
		return m_indexNeutral;
	}

	/**
	 * @param indexNeutral int
	 */
	public void setIndexNeutral(int indexNeutral) 
	{
		m_indexNeutral = indexNeutral;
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
	 * @param lang1 boolean
	 * @param lang2 boolean
	 * @return int
	 */
	public int getSize(boolean lang1, boolean lang2) 
	{
		// For example, (true, false) gives the lang1 count, (false, true) gives the lang2 count,
		// and (true, true) or (false, false) give the neutral count.
		if (lang1 && !lang2) 
		{
			return getIndexLang1();
		}
		else if (!lang1 && lang2) 
		{
			return getIndexLang2();
		} 
		else 
		{
			return getIndexNeutral();
		}
	}

	/**
	 * @param text String
	 * @param lang1 boolean
	 * @param lang2 boolean
	 * @return HeadwordEntry
	 */
	public HeadwordEntry getHeadwordEntry(String text, boolean lang1, boolean lang2) 
	{
		String fieldName = null;

		if (lang1 && !lang2) 
		{
			fieldName = "HEADWORD_LANG1";
		}
		else if (!lang1 && lang2) 
		{
			fieldName = "HEADWORD_LANG2";
		} 
		else 
		{
			fieldName = "HEADWORD";
		}
    
		// Only the first token the analyzer produces is used; any further tokens of the text are
		// ignored.
		TokenStream tokenStream = m_analyzer.tokenStream(fieldName, new StringReader(text));
		try 
		{
			Token token = tokenStream.next();
			if (token != null) 
			{
				Term term = new Term(fieldName, token.termText());
				try 
				{
				// IndexReader.terms positions the enumeration at the first term equal to or after
				// the given one. An inexact text therefore matches the next term in sort order,
				// and the field check below returns null once that term belongs to another field.
				TermEnum termEnum = m_indexReader.terms(term);
					try 
					{
						// erster Term ab dem Suchtext in diesem Feld; davon das Dokument mit der kleinsten Position
						term = termEnum.term();
						if (term != null && fieldName.equals(term.field())) 
						{
							TermPositions termDocs = m_indexReader.termPositions(term);
							try 
							{
								// Reads the first position of the term in each document and keeps
								// the document with the smallest one; ties keep the earlier
								// document. The loop stops as soon as a position of 0 is found,
								// since nothing can be smaller. For example, positions 3, 1 and 0
								// stop the loop at the third document.
								int minpos = Integer.MAX_VALUE;
								int mindoc = -1;
								while (minpos > 0 && termDocs.next()) 
								{
								  int pos = termDocs.nextPosition();
								  if (pos < minpos) 
								  {
									  minpos = pos;
									  mindoc = termDocs.doc();
								  }
								}
								// Returning from here still runs the finally blocks, which close
								// termDocs, termEnum and the token stream.
								return (new HeadwordEntry(m_indexReader.document(mindoc)));
							}
							finally 
							{
								termDocs.close();
							}
						}
					} 
					finally 
					{
						termEnum.close();
					}
				} 
				catch (IOException e) 
				{
					LOG.error(e.getMessage(), e);
				}
			}
		} 
		catch (IOException e) 
		{
			LOG.error(e.getMessage(), e);
		}
		finally
		{
			try 
			{
				tokenStream.close();
			}
			catch (IOException e)
			{
				LOG.error(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * @param i int
	 * @param lang1 boolean
	 * @param lang2 boolean
	 * @return HeadwordEntry
	 */
	public HeadwordEntry getHeadwordEntry(int i, boolean lang1, boolean lang2) 
	{
		String fieldName = null;

		if (lang1 && !lang2) 
		{
			fieldName = "INDEX_LANG1";
		}
		else if (!lang1 && lang2) 
		{
			fieldName = "INDEX_LANG2";
		}
		else 
		{
			fieldName = "INDEX";
		}
    
		// The number is matched as its decimal string, so 42 looks up the term "42"; only the
		// first matching document is used.
		Term term = new Term(fieldName, Integer.toString(i));

		try 
		{
			TermDocs termDocs = m_indexReader.termDocs(term);
			try 
			{
				if (termDocs.next()) 
				{
					return (new HeadwordEntry(m_indexReader.document(termDocs.doc())));
				}
			}
			finally 
			{
				termDocs.close();
			}
		} 
		catch (IOException e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * @param id String
	 * @return DetailEntry
	 */
	public DetailEntry getDetailEntry(String id) 
	{
		String fieldName = "ID";

		Term term = new Term(fieldName, id);

		try 
		{
			// Exact match on the ID term; if several documents share the ID, only the first is
			// used.
			TermDocs termDocs = m_indexReader.termDocs(term);
			try 
			{
				if (termDocs.next()) 
				{
					return (new DetailEntry(m_indexReader.document(termDocs.doc())));
				}
			}
			finally 
			{
				termDocs.close();
			}
		}
		catch (IOException e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * @param luceneFactory LuceneFactory
	 * @param weightTable WeightTable
	 * @return HeadwordSearcher
	 * @throws IOException
	 */
	public static HeadwordSearcher getInstance(LuceneFactory luceneFactory, WeightTable weightTable) throws IOException 
	{
		HeadwordSearcher hws = new HeadwordSearcher();

		Analyzer directSearchAnalyzer = new DirectSearchAnalyzer(weightTable);
		hws.setAnalyzer(directSearchAnalyzer);

		IndexReader indexReader = luceneFactory.getIndexReader();
		hws.setIndexReader(indexReader);

		// Indexgroessen in der Reihenfolge: neutral, Sprache 1, Sprache 2
		File fSizes = new File(luceneFactory.getPath(), "sizes");
		// ObjectInputStream requires a stream header, so the file must have been written with
		// ObjectOutputStream. It must contain three ints in the order neutral, lang1, lang2.
		FileInputStream fis = new FileInputStream(fSizes);
		ObjectInputStream ois = new ObjectInputStream(fis);
		int indexNeutral = ois.readInt();
		int indexLang1 = ois.readInt();
		int indexLang2 = ois.readInt();
		ois.close();

		hws.setIndexNeutral(indexNeutral);
		hws.setIndexLang1(indexLang1);
		hws.setIndexLang2(indexLang2);

		return hws;
	}
}
