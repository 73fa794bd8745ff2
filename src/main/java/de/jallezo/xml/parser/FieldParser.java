package de.jallezo.xml.parser;

import de.jallezo.lucene.document.EntryDocument;
import de.jallezo.xml.field.FieldText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the field texts of an entry's XML. Every run of character data belongs to FULL_TEXT and to the field of each
 * element that encloses it; within one field the runs are joined by the segment mark " ¶ ". The XML is scanned by hand
 * so that each character of a text keeps its offset in the XML.
 */
public class FieldParser {
	/**
	 * Three characters, each appended with xml start -1, so getRange returns null for a range that
	 * begins or ends on one.
	 */
	private static final String SEPARATOR = " ¶ ";

	/**
	 * @param xml the entry's XML
	 * @return a FieldText for each field of the entry
	 */
	public Map<String, FieldText> getFieldTexts(String xml) {
		Map<String, FieldText> fieldTexts = new HashMap<String, FieldText>();
		List<String> elements = new ArrayList<String>();
		int i = 0;
		while (i < xml.length()) {
			if (xml.charAt(i) == '<') {
				i = readTag(xml, i, elements);
			} else {
				// Character data runs up to the next '<', or to the end of the XML.
				int end = xml.indexOf('<', i);
				if (end == -1) {
					end = xml.length();
				}
				// Whitespace-only runs, such as those between tags, add neither text nor a
				// separator.
				if (!xml.substring(i, end).trim().isEmpty()) {
					// FULL_TEXT first, then each open element once, so an element nested in itself
					// still gets the run only once.
					List<String> fields = new ArrayList<String>();
					fields.add(EntryDocument.FIELD_FULL_TEXT);
					for (String element : elements) {
						if (!fields.contains(element)) {
							fields.add(element);
						}
					}
					for (String field : fields) {
						FieldText fieldText = fieldTexts.get(field);
						if (fieldText == null) {
							fieldText = new FieldText();
							fieldTexts.put(field, fieldText);
						} else {
							for (int s = 0; s < SEPARATOR.length(); s++) {
								fieldText.append(SEPARATOR.charAt(s), -1, -1);
							}
						}
						// Every field gets the same XML offsets for this run.
						appendText(xml, i, end, fieldText);
					}
				}
				i = end;
			}
		}
		return fieldTexts;
	}

	/**
	 * @param xml   the entry's XML
	 * @param field name of the field
	 * @return the field's FieldText, or null where the entry has none
	 */
	public FieldText getFieldText(String xml, String field) {
		return getFieldTexts(xml).get(field);
	}

	/**
	 * Reads the tag at start: an opening tag adds its element, a closing tag removes the last one. Declarations,
	 * comments and empty elements are skipped.
	 * 
	 * @return the offset after the tag
	 */
	private int readTag(String xml, int start, List<String> elements) {
		// Comments may contain '>' or quotes, so they are skipped before the tag scan. An unclosed
		// comment consumes the rest of the XML.
		if (xml.startsWith("<!--", start)) {
			int end = xml.indexOf("-->", start);
			return end == -1 ? xml.length() : end + 3;
		}
		int end = start + 1;
		char quote = 0;
		// A '>' inside a quoted attribute value does not end the tag.
		while (end < xml.length() && (quote != 0 || xml.charAt(end) != '>')) {
			char c = xml.charAt(end);
			if (quote == 0 && (c == '"' || c == '\'')) {
				quote = c;
			} else if (c == quote) {
				quote = 0;
			}
			end++;
		}
		String tag = xml.substring(start + 1, end);
		if (tag.startsWith("/")) {
			// A closing tag pops the last open element without checking its name. A stray one on
			// an empty stack is ignored.
			if (!elements.isEmpty()) {
				elements.remove(elements.size() - 1);
			}
		} else if (!tag.startsWith("?") && !tag.startsWith("!") && !tag.endsWith("/")) {
			// Keeps the element name only: the text up to the first whitespace or '/'.
			elements.add(tag.split("[\\s/]", 2)[0]);
		}
		// For an unclosed tag end equals xml.length(), so this returns length + 1 and the outer
		// loop stops.
		return end + 1;
	}

	/**
	 * Appends the character data xml[start, end) to the field text, with its entities decoded.
	 */
	private void appendText(String xml, int start, int end, FieldText fieldText) {
		int i = start;
		while (i < end) {
			// An '&' with no ';' before the run's end, or an unknown entity, is kept as a literal
			// character.
			int semicolon = xml.charAt(i) == '&' ? xml.indexOf(';', i) : -1;
			String decoded = semicolon != -1 && semicolon < end ? decode(xml.substring(i + 1, semicolon)) : null;
			if (decoded != null) {
				for (int c = 0; c < decoded.length(); c++) {
					// Every decoded character maps to the whole entity, so markup never splits
					// "&amp;".
					fieldText.append(decoded.charAt(c), i, semicolon + 1);
				}
				i = semicolon + 1;
			} else {
				fieldText.append(xml.charAt(i), i, i + 1);
				i++;
			}
		}
	}

	/**
	 * @param entity name of an entity or a numeric character reference, without '&amp;' and ';'
	 * @return the characters it stands for, or null where it is none of them
	 */
	private String decode(String entity) {
		switch (entity) {
		case "amp":
			return "&";
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "apos":
			return "'";
		}
		try {
			if (entity.startsWith("#x")) {
				// A code point above 0xFFFF decodes to two chars, both mapped to the whole
				// reference.
				return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			}
			if (entity.startsWith("#")) {
				return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			}
		} catch (IllegalArgumentException e) {
			// no character reference
		}
		return null;
	}
}
