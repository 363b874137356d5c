/*
 * Shows the library as a stack of list fragments in one child container. The root GroupFragment
 * sits at the bottom, and open pushes a GroupFragment for a DataRegistry or a SetFragment for a
 * ReactionSet onto the child back stack. getTop is whatever fragment is in that container;
 * refreshTop and popToRoot walk back down, and onSelectionResult replays a path of list indices
 * from the root. Pushed fragments get their registry or set through package fields set right after
 * construction.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.drawing.DataRegistry;
import app.drawing.NamedItem;
import app.drawing.ReactionSet;
import app.drawing.SummaryItem;

import ch.miledex.reactionflash.BaseEditFragment;
import ch.miledex.reactionflash.MainActivity;
import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionDeckPicker;
import ch.miledex.reactionflash.ReactionListFragment;

import java.util.ArrayList;

/**
 * The Library tab: a stack of lists, the library root at the bottom, then groups and reaction
 * sets pushed as they are opened.
 */
public class NavigationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        // On recreation the child fragment manager restores the fragment it held, so the root is
        // added only while the container is empty; otherwise a second root would be added.
        if (getChildFragmentManager().findFragmentById(R.id.nav_content) == null) {
            // commitNow attaches the root at once, so getTop finds it as soon as the view is
            // returned.
            getChildFragmentManager().beginTransaction().add(R.id.nav_content, new GroupFragment()).commitNow();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).handleLaunchIntent(this);
    }

    /**
     * The cast holds because this class only ever puts GroupFragment and SetFragment into the
     * container.
     */
    public BaseEditFragment getTop() {
        return (BaseEditFragment) getChildFragmentManager().findFragmentById(R.id.nav_content);
    }

    /**
     * Pushes the list of a group or a reaction set; "New Set..." opens the naming dialog instead.
     */
    public BaseEditFragment open(NamedItem item) {
        BaseEditFragment next;
        // A DataRegistry opens another group list, and a ReactionSet opens that set's reactions.
        if (item instanceof DataRegistry) {
            next = new GroupFragment();
            ((GroupFragment) next).registry = (DataRegistry) item;
        } else if (item instanceof ReactionSet) {
            next = new SetFragment();
            ((SetFragment) next).set = (ReactionSet) item;
        } else {
            // Only a SummaryItem starts the picker, with ReactionDeckPicker.newSetKey set to true;
            // any other kind of item is ignored. Both cases return null, meaning nothing was
            // pushed, and onSelectionResult stops on that.
            if (item instanceof SummaryItem) {
                startActivity(new Intent(getActivity(), ReactionDeckPicker.class).putExtra(ReactionDeckPicker.newSetKey, true));
            }
            return null;
        }
        next.setTitle(item.getName());
        // The back title is read from the current top before the replace below makes the new list
        // the top.
        next.setBackTitle(getTop().getTitle());
        FragmentManager fm = getChildFragmentManager();
        // The back stack entry lets refreshTop and popToRoot return to the list being replaced.
        fm.beginTransaction().replace(R.id.nav_content, next).addToBackStack(null).commit();
        // Runs the replace now, so the returned fragment is attached and getTop already returns
        // it; onSelectionResult needs this to pass the rest of a path straight on.
        fm.executePendingTransactions();
        return next;
    }

    /**
     * Goes back one level; at the root the library is rebuilt.
     */
    public void refreshTop() {
        // popBackStackImmediate returns false when nothing was pushed, meaning the root is
        // showing; only then is the root list rebuilt in place. A GroupFragment brought back by a
        // pop refreshes in its own onResume.
        if (!getChildFragmentManager().popBackStackImmediate()) {
            getTop().refreshList();
        }
    }

    public void popToRoot() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Pops the first pushed entry and everything above it, leaving only the root; e.g.
            // with Library, a group and a set on screen, both pushed lists go in one step.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The root list is rebuilt whether or not anything was popped.
        getTop().refreshList();
    }

    /**
     * Opens root item indices[0] and hands the rest to the list it pushes.
     */
    public void onSelectionResult(ArrayList indices) {
        // The path always starts from the root. E.g. for indices [2, 0], root item 2 is opened and
        // removed from the list, then the list it pushed gets [0]. remove(0) changes the caller's
        // list, every element must be an Integer, and an empty path leaves just the root showing.
        popToRoot();
        if (indices.isEmpty()) {
            return;
        }
        GroupFragment root = (GroupFragment) getTop();
        BaseEditFragment next = open((NamedItem) root.registry.getItems().get((Integer) indices.remove(0)));
        // A null result from open drops the rest of the path.
        if (next != null && !indices.isEmpty()) {
            next.onSelectionResult(indices);
        }
    }

    /**
     * A list of groups and sets; without a registry it shows the library root.
     */
    public static class GroupFragment extends BaseEditFragment {
        /**
         * Null for the root list; refreshList then fills it with DataRegistry.getInstance().
         */
        DataRegistry registry;
        /**
         * Set in onCreateView, so refreshList may only run once the view exists.
         */
        private ListView listView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_group, container, false);
            ((TextView) view.findViewById(R.id.titleText)).setText(getTitle());
            setBackButton(view.findViewById(R.id.backButton));
            listView = view.findViewById(R.id.listView);
            // Row positions index straight into registry.getItems(), the same list the adapter was
            // built from in refreshList.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    ((NavigationFragment) getParentFragment()).open((NamedItem) registry.getItems().get(position));
                }
            });
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The list is rebuilt on every resume, for example when a pop brings this list back to
            // the top.
            refreshList();
        }

        @Override
        public String getTitle() {
            // A null registry or the library registry shows "Library"; any other group shows the
            // title that open gave it.
            return registry == null || registry.isLibrary() ? "Library" : super.getTitle();
        }

        @Override
        public void refreshList() {
            if (registry == null || registry.isLibrary()) {
                // The root re-reads the library on each refresh, so a rebuilt library replaces the
                // one held; other groups keep their own registry.
                registry = DataRegistry.getInstance();
            }
            // A new adapter is built on each refresh instead of updating the old one.
            listView.setAdapter(new ReactionDeckPicker.DeckAdapter(getActivity(), R.layout.file, registry.getItems()));
        }
    }

    /**
     * The reactions of one set of the library.
     */
    public static class SetFragment extends ReactionListFragment {
        /**
         * Assigned by open before the fragment is added; getDataSource hands it to
         * ReactionListFragment.
         */
        ReactionSet set;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Both header buttons are looked up in the view that the parent class returns.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            setEditButton(view.findViewById(R.id.headerEditButton));
            setBackButton(view.findViewById(R.id.backButton));
            return view;
        }

        @Override
        public ReactionSet getDataSource() {
            return set;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_reaction_list;
        }
    }
}
