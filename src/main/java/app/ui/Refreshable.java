/*
 * One method that implementers use to redraw their current content.
 */
package app.ui;

/**
 * Content that can bring its views up to date.
 */
public interface Refreshable {

    public void refresh();

}
