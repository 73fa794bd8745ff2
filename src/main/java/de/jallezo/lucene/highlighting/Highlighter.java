package de.jallezo.lucene.highlighting;

import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.document.EntryDocument;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.lucene.query.QueryGenerator;
import de.jallezo.xml.decorator.Decoration;
import de.jallezo.xml.decorator.DecoratorFactory;
import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.parser.FieldParser;

import java.io.IOException;
import java.io.StringReader;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.WildcardTermEnum;

/**
 * Finds the parts of an xml matching a query and decorates them. If you want to support another type of Query, add a
 * findHighlights method for it and dispatch to it in findHighglights.
 */
public class Highlighter {
  
  private static final Log LOG = LogFactory.getLog(MethodHandles.lookup().lookupClass());
  
  private FieldParser m_fieldParser;
  private Analyzer m_analyzer;

 
  private QueryGenerator m_queryGenerator; 

  /**
   * Simple constructor
   * 
   * @param fieldParser the field parser to be used
   */
  public Highlighter(FieldParser fieldParser, WeightTable weightTableNL, WeightTable weightTableAC) {
    m_fieldParser = fieldParser;
    Analyzer analyzer = new AdvancedSearchAnalyzer(weightTableNL, weightTableAC);
    setAnalyzer(analyzer);
  }
  
  public void setAnalyzer(Analyzer analyzer){
    // The query is built with m_analyzer, and field text is tokenized with the same analyzer. That
    // way the term texts and token texts compared below are normalized the same way.
    m_queryGenerator = new QueryGenerator();
    m_analyzer = analyzer;
  }
  


  /**
   * Highlight the provided xml using the query built from the map.
   * 
   * @param xml
   * @param map
   * @return
   */
  public String highlight(String xml, HashMap<String, String> map) {
    try {
      // A ParseException, for example for a map naming a field the generator does not know,
      // returns the xml unchanged.
      Query query = m_queryGenerator.getQuery(false, false, map, m_analyzer);

      Map<String, FieldText> fieldTexts = m_fieldParser.getFieldTexts(xml);

      ArrayList<Decoration> list = new ArrayList<Decoration>();
      findHighglights(fieldTexts, query, list);

      // Decorations from all clauses are passed on as collected; overlapping or repeated ranges
      // are not merged here.
      return DecoratorFactory.getInstance().getDecorator().decorate(xml, list, true);
    } catch (ParseException e) {
      // We return the xml to handle the case that we were asked for some non
      // existing field
      return xml;
    }
  }

  /**
   * If you implement support for a new Query type please update this method.
   * 
   * @param fieldTexts
   * @param query
   * @param list
   */
  private void findHighglights(Map<String, FieldText> fieldTexts, Query query, List<Decoration> list) {
    // The checks are separate ifs rather than else-ifs. A query type with no branch here
    // contributes no highlights.
    if (query instanceof TermQuery) {
      findHighlights(fieldTexts, (TermQuery) query, list);
    }
    if (query instanceof BooleanQuery) {
      findHighlights(fieldTexts, (BooleanQuery) query, list);
    }
    if (query instanceof PhraseQuery) {
      findHighlights(fieldTexts, (PhraseQuery) query, list);
    }
    if (query instanceof PrefixQuery) {
      findHighlights(fieldTexts, (PrefixQuery) query, list);
    }
    if (query instanceof WildcardQuery){
      findHighlights(fieldTexts, (WildcardQuery)query, list);
    }
  }

  /**
   * Method to find highlights for a TermQuery
   * 
   * @param fieldTexts
   * @param query
   * @param list
   */
  private void findHighlights(Map<String, FieldText> fieldTexts, TermQuery query, List<Decoration> list) {
    // Matches on the ID field are never highlighted.
    if (query.getTerm().field().equals(EntryDocument.FIELD_ID)) {
      return;
    }
    // Get field of the term to match
    Term term = query.getTerm();
    // Get the correct fieldtext
    FieldText fieldText = fieldTexts.get(term.field());

    // Just continue if such a field exists
    if (fieldText != null) {
      // Tokenize the string from the FieldText
      String text = fieldText.getText();
      TokenStream tokenStream = m_analyzer.tokenStream(term.field(), new StringReader(text));
      Token token = null;
      try {
        // Only exact equality with the analyzed term text counts, and the whole token is
        // highlighted.
        while ((token = tokenStream.next()) != null) {
          // If this is a token with exactly this term
          // end / start index is word end / start index
          // and we can add a decorator
          if (token.termText().equals(term.text())) {
            // getRange maps offsets within the field text to the range placed on the xml. When it
            // returns null the match is dropped.
            int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
            // Should always be true, but I mistrust FieldText
            if (range != null) {
              Decoration decoration = new Decoration();
              decoration.setStart(range[0]);
              decoration.setEnd(range[1]);
              decoration.setTag("HL");
              list.add(decoration);
            }
          }
        }
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);
      } finally {
          try {
            tokenStream.close();
          } catch (IOException e) {
            LOG.error(e.getMessage(), e);
          }
      }
    }
  }

  /**
   * Find highlights for a wildcard query
   * @param fieldTexts
   * @param query
   * @param list
   */
  private void findHighlights(Map<String, FieldText> fieldTexts, WildcardQuery query, List<Decoration> list){
    // Get field of the term to match
    Term term = query.getTerm();
    // Get the correct fieldtext
    FieldText fieldText = fieldTexts.get(term.field());

    // Just continue if such a field exists
    if (fieldText != null) {
      // Tokenize the string from the FieldText
      String text = fieldText.getText();
      TokenStream tokenStream = m_analyzer.tokenStream(term.field(), new StringReader(text));
      Token token = null;
      try {
        while ((token = tokenStream.next()) != null) {
          // If this token matches the wildcard term
          // end / start index is word end / start index
          // and we can add a decorator
          if (WildcardTermEnum.wildcardEquals(term.text(), 0, token.termText(), 0)) {
            int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
            // Should always be true, but I mistrust FieldText
            if (range != null) {
              Decoration decoration = new Decoration();
              decoration.setStart(range[0]);
              decoration.setEnd(range[1]);
              decoration.setTag("HL");
              list.add(decoration);
            }
          }
        }
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);
      } finally {
          try {
            tokenStream.close();
          } catch (IOException e) {
            LOG.error(e.getMessage(), e);
          }
      }
    }
    
  }
  
  /**
   * Find highlights for a prefix query
   * @param fieldTexts
   * @param query
   * @param list
   */
  private void findHighlights(Map<String, FieldText> fieldTexts, PrefixQuery query, List<Decoration> list){
    // Get field of the term to match
    Term term = query.getPrefix();
    // Get the correct fieldtext
    FieldText fieldText = fieldTexts.get(term.field());

    // Just continue if such a field exists
    if (fieldText != null) {
      // Tokenize the string from the FieldText
      String text = fieldText.getText();
      TokenStream tokenStream = m_analyzer.tokenStream(term.field(), new StringReader(text));
      Token token = null;
      try {
        while ((token = tokenStream.next()) != null) {
          // If this token starts with the prefix
          // end / start index is word end / start index
          // and we can add a decorator
          if (token.termText().startsWith(term.text())) {
            int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
            // Should always be true, but I mistrust FieldText
            if (range != null) {
              Decoration decoration = new Decoration();
              decoration.setStart(range[0]);
              decoration.setEnd(range[1]);
              decoration.setTag("HL");
              list.add(decoration);
            }
          }
        }
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);
      } finally {
          try {
            tokenStream.close();
          } catch (IOException e) {
            LOG.error(e.getMessage(), e);
          }
      }
    }
  }
  

  /**
   * Find highlights for BooleanQuery
   * 
   * @param fieldTexts
   * @param query
   * @param list
   */
  private void findHighlights(Map<String, FieldText> fieldTexts, BooleanQuery query, List<Decoration> list) {
    // Iterate over the clauses
    BooleanClause[] booleanClauses = query.getClauses();
    for (int i = 0; i < booleanClauses.length; i++) {
      // Do not check against negated queries
      if (!booleanClauses[i].isProhibited()) {
        findHighglights(fieldTexts, booleanClauses[i].getQuery(), list);
      }
    }
  }

  /**
   * Find highlights in PhraseQuery
   * 
   * @param fieldTexts
   * @param query
   * @param list
   */
  private void findHighlights(Map<String, FieldText> fieldTexts, PhraseQuery query, List<Decoration> list) {
    Term[] terms = query.getTerms();
    int[] positions = query.getPositions();
    int slop = query.getSlop();

    // Go on if there are terms in the phrase
    if (terms.length > 0) {
      // Field is specified by the way search is implemented
      Term term = terms[0];
      String field = term.field();

      // Get field
      FieldText fieldText = fieldTexts.get(field);

      // Continue if such a field exists
      if (fieldText != null) {
        // Tokenize the string from the FieldText
        String text = fieldText.getText();
        TokenStream tokenStream = m_analyzer.tokenStream(field, new StringReader(text));
        Token token = null;
        try {
          int pos = 0;
          while ((token = tokenStream.next()) != null) {
            // pos is the sum of position increments, so the first token has pos 1. It must be
            // counted exactly as myPos in findTokens for the offsets to compare.
            pos = pos + token.getPositionIncrement();
            if (token.termText().equals(term.text())) {
              Token[] tokens = new Token[terms.length];
              tokens[0] = token;
              // Each occurrence of the first term starts its own search, so one text can yield
              // several phrase highlights.
              if (findTokens(text, field, terms, positions, slop, 0, pos, tokens)) {
                int start = token.startOffset();
                int end = token.endOffset();
                // The span runs from the smallest start to the largest end, because with slop a
                // later term may appear before the first one in the text.
                for (int i = 1; i < tokens.length; i++) {
                  if (tokens[i].startOffset() < start) {
                    start = tokens[i].startOffset();
                  }
                  if (tokens[i].endOffset() > end) {
                    end = tokens[i].endOffset();
                  }
                }
                int[] range = fieldText.getRange(start, end);
                // Should always be true, but I mistrust FieldText
                if (range != null) {
                  Decoration decoration = new Decoration();
                  decoration.setStart(range[0]);
                  decoration.setEnd(range[1]);
                  decoration.setTag("HL");
                  list.add(decoration);
                }

              }
            }
          }
        } catch (IOException e) {
          LOG.error(e.getMessage(), e);
        } finally {
            try {
              tokenStream.close();
            } catch (IOException e) {
              LOG.error(e.getMessage(), e);
            }
        }
      }
    }
  }

  /**
   * Found the first token and the field. Now we find all other tokens if possible.
   * 
   * @param text
   * @param field
   * @param terms
   * @param positions
   * @param slop
   * @param i
   * @param pos
   * @param tokens
   * @return
   */
  private boolean findTokens(String text, String field, Term[] terms, int[] positions, int slop, int i, int pos,
      Token[] tokens) {
    boolean ret = false;

    // if we are here we found all tokens
    if (i + 1 == terms.length) {
      return true;
    } else {
      // Every level rescans the whole text from its start. Candidates are tried in text order, and
      // the first chain that completes wins.
      TokenStream tokenStream = m_analyzer.tokenStream(field, new StringReader(text));
      Token token = null;
      Term term = terms[i + 1];
      try {
        int myPos = 0;
        while ((token = tokenStream.next()) != null) {
          myPos = myPos + token.getPositionIncrement();
          if (token.termText().equals(term.text())) {
            // If tokens are not far away from their start positions in the
            // query
            int tokenOffset = positions[i + 1] - positions[i];
            int currentOffset = myPos - pos;
            if (Math.abs(tokenOffset - currentOffset) <= slop) {
              // A later candidate overwrites this slot if the recursion fails, so after a true
              // result the array holds the successful chain.
              tokens[i + 1] = token;
              // Recurse
              if (findTokens(text, field, terms, positions, slop, i + 1, myPos, tokens)) {
                // The recursive call did find something
                ret = true;
                break;
              }
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          tokenStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return ret;
  }
}
