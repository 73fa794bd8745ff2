/*
 * Runs the whole library on five small XML entries kept with the example resources. buildIndex
 * parses each entry with FieldParser, writes one Lucene document per entry through an encrypting
 * LuceneFactory, and then writes the headword list sizes to a sizes file. main builds such an
 * index in a temporary folder, browses it with HeadwordSearcher, runs several advanced searches,
 * highlights and tooltips one entry, and asks EncryptionUtil for a key. The tests reuse KEY,
 * weightTable and buildIndex for their own indexes.
 */
package example;

import de.jallezo.lucene.EncryptionUtil;
import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.analyzer.DirectSearchAnalyzer;
import de.jallezo.lucene.highlighting.Highlighter;
import de.jallezo.lucene.index.reader.AdvancedSearcher;
import de.jallezo.lucene.index.reader.HeadwordSearcher;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.lucene.tooltips.Tooltipper;
import de.jallezo.xml.field.FieldText;
import de.jallezo.xml.parser.FieldParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * What a dictionary program does with the library: builds an encrypted index of the entries in example/, browses
 * it, searches it, marks an entry and asks for the index key.
 */
public class Example {
	/** The entries in the order of the headword list, each as language/id */
	static final String[] ENTRIES = { "1/alt", "1/haus", "1/hauschen", "2/home", "2/house" };
	/**
	 * Key given to every LuceneFactory that writes or reads the example index; reading back needs
	 * the same value it was written with.
	 */
	public static final String KEY = "4711";

	public static void main(String[] args) throws Exception {
		WeightTable weightTable = weightTable();
		// A new temporary folder on each run, so buildIndex writes into an empty directory.
		File folder = Files.createTempDirectory("jallezo").toFile();
		buildIndex(folder, weightTable);

		LuceneFactory factory = new LuceneFactory();
		factory.setPath(folder.getPath());
		factory.setLuceneKey(KEY);
		HeadwordSearcher headwords = HeadwordSearcher.getInstance(factory, weightTable);
		// With the five example entries this prints 5, 3 and 2, the counts buildIndex wrote.
		System.out.println("headwords: " + headwords.getSize(false, false) + ", language 1: "
				+ headwords.getSize(true, false) + ", language 2: " + headwords.getSize(false, true));
		System.out.println("typed 'hau': " + headwords.getHeadwordEntry("hau", false, false).getText());
		System.out.println("typed 'ho' in language 2: " + headwords.getHeadwordEntry("ho", false, true).getText());
		System.out.println("position 2: " + headwords.getHeadwordEntry(2, false, false).getText());
		System.out.println("entry 'house': " + headwords.getDetailEntry("house").getXml());

		// Each run prints its hits or its error key: an exact headword, a phrase, the # near
		// shortcut, a language 1 filter, a misspelt headword that falls back to fuzzy, and a
		// broken query.
		search(factory, weightTable, "HEADWORD_ADVANCED", "Haus", false);
		search(factory, weightTable, "FULL_TEXT", "\"das alte Haus\"", false);
		search(factory, weightTable, "FULL_TEXT", "alte # haus", false);
		search(factory, weightTable, "FULL_TEXT", "house", true);
		search(factory, weightTable, "HEADWORD_ADVANCED", "Häuschn", false);
		search(factory, weightTable, "FULL_TEXT", "haus AND", false);

		HashMap<String, String> query = new HashMap<String, String>();
		query.put("FULL_TEXT", "\"house home\"");
		String xml = headwords.getDetailEntry("haus").getXml();
		// Highlighter and Tooltipper work on the stored XML that getDetailEntry returns for the ID
		// haus.
		System.out.println("highlighted: " + new Highlighter(new FieldParser(), weightTable, weightTable).highlight(xml, query));
		System.out.println("tooltips: " + new Tooltipper(new FieldParser(), weightTable, weightTable).tooltip(xml));

		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("de.jallezo.lucene")) {
			// With neither token nor key file, getLuceneKey gives "0", as EncryptionUtilTest
			// expects.
			System.out.println("key without token: " + context.getBean(EncryptionUtil.class).getLuceneKey(null, null));
		}
	}

	private static void search(LuceneFactory factory, WeightTable weightTable, String field, String text,
			boolean lang1) {
		Map<String, String> query = new HashMap<String, String>();
		query.put(field, text);
		System.out.print("search " + field + " " + text + (lang1 ? " in language 1" : "") + ":");
		// AdvancedSearchException is caught here so that a bad query prints its key and the
		// remaining searches still run.
		try {
			AdvancedSearcher searcher = AdvancedSearcher.getInstance(factory, weightTable, weightTable, query, lang1,
					false, true);
			for (int i = 0; i < searcher.getResultSize(); i++) {
				System.out.print(" " + searcher.getResultEntry(i).getText());
			}
			System.out.println(searcher.isFuzzyResult() ? " (fuzzy)" : "");
		} catch (AdvancedSearcher.AdvancedSearchException e) {
			System.out.println(" error " + e.getMessage());
		}
	}

	public static WeightTable weightTable() throws Exception {
		// The resource is turned into a File through its URI, so it has to lie in a directory; a
		// resource inside a jar has a jar URI that File does not accept.
		return new WeightTable(new File(Example.class.getResource("/example/weights.txt").toURI()));
	}

	/**
	 * Writes the entries into an index in folder, encrypted with KEY, and the sizes of the headword lists.
	 */
	public static void buildIndex(File folder, WeightTable weightTable) throws Exception {
		// The lucene.key system property is set to the same KEY that the factory below gets.
		System.setProperty("lucene.key", KEY);
		LuceneFactory factory = new LuceneFactory();
		factory.setPath(folder.getPath());
		factory.setLuceneKey(KEY);
		// Every field uses AdvancedSearchAnalyzer except the three headword fields, which get
		// DirectSearchAnalyzer; it joins a name into one token, e.g. "das alte Haus" into
		// "dasaltehaus", as AnalyzerTest shows.
		PerFieldAnalyzerWrapper analyzer = new PerFieldAnalyzerWrapper(new AdvancedSearchAnalyzer(weightTable, weightTable));
		DirectSearchAnalyzer directSearchAnalyzer = new DirectSearchAnalyzer(weightTable);
		analyzer.addAnalyzer("HEADWORD", directSearchAnalyzer);
		analyzer.addAnalyzer("HEADWORD_LANG1", directSearchAnalyzer);
		analyzer.addAnalyzer("HEADWORD_LANG2", directSearchAnalyzer);

		IndexWriter writer = factory.getIndexWriter(analyzer);
		// sizes[0] counts all entries, sizes[1] and sizes[2] those of language 1 and 2; each
		// post-increment stores the entry's position before counting it, e.g. house gets INDEX 4
		// and INDEX_LANG2 1.
		int[] sizes = new int[3];
		for (String entry : ENTRIES) {
			// The first character is the language and everything after the slash is the ID, so
			// "2/house" gives LANG 2 and ID house; sizes[Integer.parseInt(lang)] then only fits
			// languages 1 and 2.
			String lang = entry.substring(0, 1);
			String xml = new String(Example.class.getResourceAsStream("/example/" + entry + ".xml").readAllBytes(),
					StandardCharsets.UTF_8);
			Map<String, FieldText> fieldTexts = new FieldParser().getFieldTexts(xml);
			// The headword is the HEADWORD_ADVANCED text, so every entry needs that element;
			// without it get returns null and this line throws.
			String name = fieldTexts.get("HEADWORD_ADVANCED").getText();

			Document document = new Document();
			document.add(new Field("ID", entry.substring(2), Field.Store.YES, Field.Index.UN_TOKENIZED));
			document.add(new Field("LANG", lang, Field.Store.YES, Field.Index.UN_TOKENIZED));
			document.add(new Field("NAME", name, Field.Store.YES, Field.Index.NO));
			document.add(new Field("INDEX", Integer.toString(sizes[0]++), Field.Store.YES, Field.Index.UN_TOKENIZED));
			document.add(new Field("INDEX_LANG" + lang, Integer.toString(sizes[Integer.parseInt(lang)]++),
					Field.Store.YES, Field.Index.UN_TOKENIZED));
			// The name is indexed three times: in HEADWORD for all entries, in HEADWORD_LANG1 or
			// HEADWORD_LANG2 for its language, and in HEADWORD_FUZZY, which the wrapper leaves to
			// AdvancedSearchAnalyzer.
			document.add(new Field("HEADWORD", name, Field.Store.NO, Field.Index.TOKENIZED));
			document.add(new Field("HEADWORD_LANG" + lang, name, Field.Store.NO, Field.Index.TOKENIZED));
			document.add(new Field("HEADWORD_FUZZY", name, Field.Store.NO, Field.Index.TOKENIZED));
			// Each field text from FieldParser, FULL_TEXT included, is indexed under its element's
			// name but not stored, with its ¶ separators still in the text.
			for (Map.Entry<String, FieldText> fieldText : fieldTexts.entrySet()) {
				document.add(new Field(fieldText.getKey(), fieldText.getValue().getText(), Field.Store.NO,
						Field.Index.TOKENIZED));
			}
			// The raw XML is stored but not indexed, so it can be read back whole from the
			// document.
			document.add(new Field("CONTENT", xml, Field.Store.YES, Field.Index.NO));
			writer.addDocument(document);
		}
		writer.close();

		// The three counts go with ObjectOutputStream.writeInt to a sizes file beside the index,
		// after the writer has closed; HeadwordSearcherTest expects 5, 3 and 2 back from getSize.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "sizes")))) {
			out.writeInt(sizes[0]);
			out.writeInt(sizes[1]);
			out.writeInt(sizes[2]);
		}
	}
}
