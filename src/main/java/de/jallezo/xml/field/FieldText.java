package de.jallezo.xml.field;

import java.util.Arrays;

/**
 * The text of one field of an entry's XML. Each character keeps the span of the XML string that it stands for, so that
 * a token of the text can be found again in the XML.
 */
public class FieldText {
	private StringBuilder m_text = new StringBuilder();
	/**
	 * Parallel to m_text: index i holds the XML span of character i.
	 */
	private int[] m_xmlStarts = new int[16];
	private int[] m_xmlEnds = new int[16];

	/**
	 * Appends a character of the text.
	 * 
	 * @param c        the character
	 * @param xmlStart its first offset in the XML, -1 for a separator
	 * @param xmlEnd   the offset after it in the XML
	 */
	public void append(char c, int xmlStart, int xmlEnd) {
		int i = m_text.length();
		// Both arrays double together when full: 16, 32, 64, and so on.
		if (i == m_xmlStarts.length) {
			m_xmlStarts = Arrays.copyOf(m_xmlStarts, 2 * i);
			m_xmlEnds = Arrays.copyOf(m_xmlEnds, 2 * i);
		}
		m_text.append(c);
		m_xmlStarts[i] = xmlStart;
		m_xmlEnds[i] = xmlEnd;
	}

	public String getText() {
		return m_text.toString();
	}

	/**
	 * @param start first offset in the text
	 * @param end   offset after the last character in the text
	 * @return {xmlStart, xmlEnd} of the same characters in the XML, or null where start or end - 1 lies outside the
	 *         text or on a separator
	 */
	public int[] getRange(int start, int end) {
		// Empty, reversed or out-of-text ranges give null.
		if (start < 0 || end - 1 < start || end > m_text.length()) {
			return null;
		}
		// Only the two ends are checked. A separator inside the range is spanned, so the result
		// can cover markup between two runs.
		if (m_xmlStarts[start] < 0 || m_xmlStarts[end - 1] < 0) {
			return null;
		}
		// For example, '&' taken from "&amp;" at XML offset 10 gives {10, 15}.
		return new int[] { m_xmlStarts[start], m_xmlEnds[end - 1] };
	}
}
