/*
 * Lists the reactions of the shared SearchCriteria through ReactionListFragment and narrows them
 * as the user types. The query is held by SearchCriteria.getInstance(), not by this fragment, so
 * every edit writes it there and then redraws the list.
 */
package app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.drawing.ReactionSet;
import app.drawing.SearchCriteria;

import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionListFragment;

/**
 * The Search tab: reactions whose name or alias contains the query.
 */
public class SearchFragment extends ReactionListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setEditButton(view.findViewById(R.id.headerEditButton));
        EditText queryText = view.findViewById(R.id.queryText);
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, clearing the field included; the empty query matches
                // every reaction, and the tests count all 8.
                getDataSource().setQuery(s.toString());
                refreshList();
            }

            // The other two callbacks do nothing; only the finished text is used.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        return view;
    }

    @Override
    public SearchCriteria getDataSource() {
        return SearchCriteria.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }
}
