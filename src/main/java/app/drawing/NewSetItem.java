/*
 * Empty-named marker put between groups in DataRegistry's item lists.
 */
package app.drawing;

public class NewSetItem extends NamedItem {
	public NewSetItem() {
		super("");
	}
}
