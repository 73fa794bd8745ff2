package de.jallezo.xml.decorator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Inserts the tags of decorations into an XML string.
 */
public class Decorator {

	/**
	 * @param xml         the XML string
	 * @param decorations spans of the XML string, in any order
	 * @param merge       true to join decorations that overlap or repeat into one first
	 * @return the XML with "&lt;TAG&gt;" at each decoration's start and "&lt;/TAG&gt;" at its end
	 */
	public String decorate(String xml, List<Decoration> decorations, boolean merge) {
		List<Decoration> sorted = merge ? mergeDecorations(decorations) : decorations;

		// Tags in the order of their offsets {offset, closing 0 / opening 1, order, decoration}: at one offset closing
		// tags first, the inner ones before the outer, then opening tags, the outer ones before the inner
		List<int[]> tags = new ArrayList<int[]>();
		for (int i = 0; i < sorted.size(); i++) {
			Decoration decoration = sorted.get(i);
			tags.add(new int[] { decoration.getStart(), 1, -decoration.getEnd(), i });
			tags.add(new int[] { decoration.getEnd(), 0, -decoration.getStart(), i });
		}
		tags.sort(Comparator.comparingInt((int[] t) -> t[0]).thenComparingInt(t -> t[1]).thenComparingInt(t -> t[2]));

		StringBuilder result = new StringBuilder();
		int last = 0;
		for (int[] tag : tags) {
			result.append(xml, last, tag[0]).append(tag[1] == 1 ? "<" : "</").append(sorted.get(tag[3]).getTag())
					.append('>');
			last = tag[0];
		}
		return result.append(xml.substring(last)).toString();
	}

	private List<Decoration> mergeDecorations(List<Decoration> decorations) {
		List<Decoration> sorted = new ArrayList<Decoration>(decorations);
		sorted.sort(Comparator.comparingInt(Decoration::getStart));
		List<Decoration> merged = new ArrayList<Decoration>();
		Decoration current = null;
		for (Decoration decoration : sorted) {
			if (current != null && decoration.getStart() < current.getEnd()) {
				current.setEnd(Math.max(current.getEnd(), decoration.getEnd()));
			} else {
				current = new Decoration();
				current.setStart(decoration.getStart());
				current.setEnd(decoration.getEnd());
				current.setTag(decoration.getTag());
				merged.add(current);
			}
		}
		return merged;
	}
}
