/*
 * Fragment that holds an editable text field and a figure view taken from its inflated layout, and
 * clears the field's focus on creation and on each refresh. The accessors return the views found
 * in onCreateView, so they are null before it runs.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.miledex.reactionflash.FigureView;
import ch.miledex.reactionflash.R;

public class ExampleEditFragment extends CardFragment implements Refreshable {

    // MARK: - Properties

    private TextView textField;
    private FigureView figureView;

    // MARK: - Lifecycle

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exam_edit, container, false);

        textField = (TextView) view.findViewById(R.id.example_edit_text);
        clearTextFocus();

        figureView = (FigureView) view.findViewById(R.id.figureSearch);
        return view;

    }

    public void clearTextFocus() {
        textField.clearFocus();
    }

    public FigureView getFigureView() {
        return figureView;
    }

    /**
     * True only when the field has focus and a selection, and the selection ends past index 0.
     */
    public boolean hasSelectedText() {
        return textField.hasFocus() &&
                textField.hasSelection() &&
                textField.getSelectionEnd() > 0;
    }

    public TextView getTextField() {
        return textField;
    }

    public void refresh() {
        clearTextFocus();
    }


}
