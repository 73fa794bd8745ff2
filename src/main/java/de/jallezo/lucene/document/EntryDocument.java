package de.jallezo.lucene.document;

/**
 * Interface for the fields of an entry document. The fields are of type {@link org.apache.lucene.document.Field}.
 */
public interface EntryDocument {
  
  /**
   * These values are the field names themselves. Highlighter looks a field's text up by exact
   * string and compares a term's field against FIELD_ID, so a value must match the name
   * FieldParser reports. A constant's name and its value do not always agree.
   */
  static final String FIELD_ID = "ID";
  static final String FIELD_LANG = "LANG";
  static final String FIELD_NAME = "NAME";
  static final String FIELD_SORTNAME = "SORTNAME";
  static final String FIELD_OMOGRAPH = "OMOGRAPH";
  static final String FIELD_FREQUENCY = "FREQUENCY";
  
  static final String FIELD_HEADWORD_LANG1 = "HEADWORD_LANG1";
  static final String FIELD_HEADWORD_LANG2 = "HEADWORD_LANG2";
  /**
   * The value has no language suffix, unlike FIELD_HEADWORD_LANG1 and FIELD_HEADWORD_LANG2.
   */
  static final String FIELD_HEADWORD_NEUTRAL = "HEADWORD";
  
  static final String FIELD_RESULT_ICON = "RESULT_ICON";
  
  static final String FIELD_INDEX_LANG1 = "INDEX_LANG1";
  static final String FIELD_INDEX_LANG2 = "INDEX_LANG2";
  /**
   * Like the neutral headword, the value carries no suffix: "INDEX", not "INDEX_NEUTRAL".
   */
  static final String FIELD_INDEX_NEUTRAL = "INDEX";
  
  // Usually a big list of shortcut fields containing content from other fields
  static final String FIELD_HEADWORD_FUZZY = "HEADWORD_FUZZY";
  
  static final String FIELD_HEADWORD_ADVANCED = "HEADWORD_ADVANCED";
  static final String FIELD_HEADWORD_ADVANCED_JAP = "HEADWORD_ADVANCED_JAP";
  static final String FIELD_HEADWORD_ADVANCED_SEP = "HEADWORD_ADVANCED_SEP";
  static final String FIELD_HEADWORD_ADVANCED_MONO = "HEADWORD_ADVANCED_MONO";
  static final String FIELD_HEADWORD_ADVANCED_POLY = "HEADWORD_ADVANCED_POLY";
  static final String FIELD_HEADWORD_ADVANCED_AC = "HEADWORD_ADVANCED_AC";
  static final String FIELD_HEADWORD_ADVANCED_MONO_AC = "HEADWORD_ADVANCED_MONO_AC";
  static final String FIELD_HEADWORD_ADVANCED_POLY_AC = "HEADWORD_ADVANCED_POLY_AC";
  
  static final String FIELD_FULL_TEXT_PHRASES = "FULL_TEXT_PHRASES";
  static final String FIELD_FULL_TEXT_ETIMOLOGY = "FULL_TEXT_ETIMOLOGY";
  static final String FIELD_FULL_TEXT_DEFINITIONS = "FULL_TEXT_DEFINITIONS";
  static final String FIELD_FULL_TEXT_DERIVATIVES= "FULL_TEXT_DERIVATIVES";
  static final String FIELD_FULL_TEXT_PROVERBS= "FULL_TEXT_PROVERBS";
  static final String FIELD_FULL_TEXT_QUOTATIONS = "FULL_TEXT_QUOTATIONS";
 
  static final String FIELD_DE_TEXT = "DE_TEXT";
  static final String FIELD_FR_TEXT = "FR_TEXT";
  static final String FIELD_PHRASEOLOGY = "PHRASEOLOGY";
  static final String FIELD_PHRASAL_VERBS = "PHRASAL_VERBS";
  static final String FIELD_TRANSLATION = "TRANSLATION";
  static final String FIELD_SYNONIMS = "SYNONIMS";
  static final String FIELD_INFLECTION = "INFLECTION";

  // Full text search field, which matches all other searchfields
  static final String FIELD_FULL_TEXT = "FULL_TEXT";
  static final String FIELD_FULL_TEXT_JAP = "FULL_TEXT_JAP";
  
  // Full text language specific search fields
  static final String FIELD_EN_TEXT = "EN_TEXT";
  static final String FIELD_ES_TEXT = "ES_TEXT";
  

  /** Fields of a quotation XML
   */  
  static final String FIELD_AUTHORS = "AUTHORS";
  static final String FIELD_CATEGORY = "CATEGORY";
  static final String FIELD_DATATION = "DATATION";
  static final String FIELD_ETIMOLOGY = "ETIMOLOGY";
  static final String FIELD_GOVERN = "GOVERN";
  static final String FIELD_GRAMMAR = "GRAMMAR";
  static final String FIELD_XSIN = "XSIN";
  static final String FIELD_XCONTR = "XCONTR";
  static final String FIELD_CONTENT = "CONTENT";
  static final String FIELD_NUMBER = "NUMBER";
  static final String FIELD_ARTICLE = "ARTICLE";  

  static final String FIELD_KEYWORD = "KEYWORD";
  static final String FIELD_TITLE = "TITLE";
  
  
  /**
   * Special field not shown to the user but showing if this entry should never be displayed directly. Samples are the
   * entries that are only included for the 'proverbs' when searching.
   */
  static final String FIELD_TYPE = "TYPE";
  static final String FIELD_YEAR = "YEAR";
  
  /**
   * Special field for nomenclature.
   */
  static final String FIELD_NOMENCLATURE = "NOMENCLATURE";
  
}
