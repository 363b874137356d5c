/*
 * Shows a reaction's examples in a list. Each onResume builds a new ExampleAdapter from the
 * reaction's examples and hands it the delegate, so setReaction and setDelegate must be called
 * before the fragment resumes. refresh does nothing.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawing.Reaction;

import fragments.BaseFragment;

public class ExampleListFragment extends BaseFragment implements Refreshable {

    // MARK: - Properties
    private Reaction reaction;
    private FigureDelegate delegate;


    // MARK: Lifecycle
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so changes to the reaction's example list appear
        // after the next resume.
        ExampleAdapter adapter = new ExampleAdapter(this.getActivity(), this.reaction.getExamples());
        adapter.setDelegate(this.delegate);
        setListAdapter(adapter);
    }

    // MARK: - Actions
    public void setDelegate(FigureDelegate delegate) {
        this.delegate = delegate;
    }

    public void refresh() {
    }

    public void setReaction(Reaction reaction) {
        this.reaction = reaction;
    }
}
