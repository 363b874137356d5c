/*
 * Name-only item; DataRegistry uses one for the "New Set..." entry heading My Sets.
 */
package app.drawing;

public class SummaryItem extends NamedItem {
	public SummaryItem(String name) {
		super(name);
	}
}
