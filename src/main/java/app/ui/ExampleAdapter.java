/*
 * Adapter that turns a list of ItemLink examples into CardExampleCell views, passing its figure
 * delegate to each cell it creates.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ch.miledex.reactionflash.CardExampleCell;

import app.drawing.ItemLink;

import java.util.List;

public class ExampleAdapter extends ArrayAdapter {

    // MARK: - Properties
    FigureDelegate delegate;

    // MARK: Lifecycle
    public ExampleAdapter(Context context, List objects) {
        super(context,0, objects);
    }

    public void setDelegate(FigureDelegate delegate) {
        this.delegate = delegate;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CardExampleCell cell = (CardExampleCell) convertView;
        // Only newly created cells get the delegate, and recycled cells keep the one they were
        // given, so setDelegate must be called before the list first asks for views.
        if (cell == null) {
            cell = CardExampleCell.create(parent);
            cell.setFigureViewDelegate(delegate);
        }
        // Clamps position into the list, so with 3 items 5 becomes 2 and -1 becomes 0. An empty
        // list reports a message and returns a cell with no example set.
        if (this.getCount() > 0) {
            if (position < 0) {
                position = 0;
            } else if (position >= this.getCount()) {
                position = this.getCount() - 1;
            }

            cell.setExample((ItemLink) this.getItem(position));
        } else {
            Alerts.showMessage( "Example view with no examples");
        }

        return cell;
    }
}
