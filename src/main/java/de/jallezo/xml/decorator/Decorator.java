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
	 * @param decorations spans of the XML string that don't overlap unless merged, in any order
	 * @param merge       true to join decorations that overlap or repeat into one first
	 * @return the XML with "&lt;TAG&gt;" at each decoration's start and "&lt;/TAG&gt;" at its end
	 */
	public String decorate(String xml, List<Decoration> decorations, boolean merge) {
		// Copied so the caller's list keeps its order.
		List<Decoration> sorted = new ArrayList<Decoration>(decorations);
		// List.sort is stable, so decorations with the same start keep their given order.
		sorted.sort(Comparator.comparingInt(Decoration::getStart));
		if (merge) {
			sorted = mergeDecorations(sorted);
		}

		StringBuilder result = new StringBuilder();
		int last = 0;
		// Each start must be at or after the previous end; otherwise append(xml, last, start)
		// throws IndexOutOfBoundsException.
		for (Decoration decoration : sorted) {
			result.append(xml, last, decoration.getStart()).append('<').append(decoration.getTag()).append('>')
					.append(xml, decoration.getStart(), decoration.getEnd()).append("</").append(decoration.getTag())
					.append('>');
			last = decoration.getEnd();
		}
		// The rest after the last decoration, or the whole XML when the list is empty.
		return result.append(xml.substring(last)).toString();
	}

	/**
	 * @param sorted decorations in the order of their starts
	 */
	private List<Decoration> mergeDecorations(List<Decoration> sorted) {
		List<Decoration> merged = new ArrayList<Decoration>();
		Decoration current = null;
		for (Decoration decoration : sorted) {
			// Strictly less: touching spans such as [0,4) and [4,8) stay two tags.
			if (current != null && decoration.getStart() < current.getEnd()) {
				current.setEnd(Math.max(current.getEnd(), decoration.getEnd()));
			} else {
				// A new object, so setEnd never changes the caller's decorations. The merged span
				// keeps the first tag.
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
