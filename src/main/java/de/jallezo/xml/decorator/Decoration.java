package de.jallezo.xml.decorator;

/**
 * A span of an XML string [start, end) to be enclosed in a tag.
 */
public class Decoration {
	/**
	 * Offsets into the XML. Decorator needs 0 <= start <= end <= xml length.
	 */
	private int m_start;
	private int m_end;
	private String m_tag;

	public int getStart() {
		return m_start;
	}

	public void setStart(int start) {
		m_start = start;
	}

	public int getEnd() {
		return m_end;
	}

	public void setEnd(int end) {
		m_end = end;
	}

	public String getTag() {
		return m_tag;
	}

	public void setTag(String tag) {
		m_tag = tag;
	}
}
