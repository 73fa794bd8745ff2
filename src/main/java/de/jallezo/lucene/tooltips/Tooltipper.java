/*
 * Wraps each analyzed word of an XML document's FULL_TEXT field in a "TT" tooltip decoration.
 * tooltip extracts that field and findFulltextTooltips runs the analyzer over its plain text. Each
 * token's character offsets are mapped back through the field text to a start/end range, and one
 * Decoration is collected per range. The decorator then applies the collected list to the original
 * XML string. The analyzer is shared state, built in the constructor and replaceable through
 * setAnalyzer.
 */
package de.jallezo.lucene.tooltips;

import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.xml.decorator.Decoration;
import de.jallezo.xml.decorator.DecoratorFactory;
import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.parser.FieldParser;

import java.io.IOException;
import java.io.StringReader;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class Tooltipper {
	private static final Log LOG = LogFactory.getLog(MethodHandles.lookup().lookupClass());
	private Analyzer m_analyzer;
	private FieldParser m_fieldParser;

	public Tooltipper(FieldParser fieldParser, WeightTable weightTableNL, WeightTable weightTableAC) {
		m_fieldParser = fieldParser;
		Analyzer analyzer = new AdvancedSearchAnalyzer(weightTableNL, weightTableAC);
		setAnalyzer(analyzer);
	}

	/**
	 * Replaces the analyzer for all later tooltip calls.
	 */
	public void setAnalyzer(Analyzer analyzer) {
		m_analyzer = analyzer;
	}
	
	public String tooltip(String xml) {
		FieldText fieldText = m_fieldParser.getFieldText(xml, "FULL_TEXT");
		ArrayList<Decoration> list = new ArrayList<Decoration>();
		findTooltips(fieldText, list);
		return DecoratorFactory.getInstance().getDecorator().decorate(xml, list, false);
	}
	
	private void findTooltips(FieldText fieldText, List<Decoration> list) {
		findFulltextTooltips(fieldText, list);
	}
	
	private void findFulltextTooltips(FieldText fieldText, List<Decoration> list) {
		// Without a FULL_TEXT field no decorations are added, so the XML is decorated with an
		// empty list.
		if (fieldText != null) { 
			String text = fieldText.getText();
			TokenStream tokenStream = m_analyzer.tokenStream("FULL_TEXT", new StringReader(text));
			Token token = null;
			try {
				while((token = tokenStream.next()) != null) {
					// Tokens whose term starts with '¶' get no tooltip.
					if (token.termText().charAt(0) != '¶') {
						int[] range = fieldText.getRange(token.startOffset(), token.endOffset());
						// Tokens whose offsets getRange cannot map are dropped.
						if (range != null) {
							Decoration decoration = new Decoration();
							decoration.setStart(range[0]);
							decoration.setEnd(range[1]);
							decoration.setTag("TT");
							list.add(decoration);
						}						
					}
				}			
			} catch (IOException e) {
				// An I/O error ends tokenizing early, but decorations collected so far are still
				// kept and applied.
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
