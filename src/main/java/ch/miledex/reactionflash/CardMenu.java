/*
 * Tab strip fragment nested in a ReactionCardFragment. setupTabs builds one tab per entry of an
 * ordered array of item types, using each type as an index into tabTitles and tabIcons and storing
 * it as the tab's tag. Selecting a tab tints its icon and reports the type to the parent, while
 * selectTab moves the selection from code without reporting it back. attachFragment and
 * detachFragment show or hide the strip through the parent's child fragment manager, with an
 * optional slide animation.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

public class CardMenu extends Fragment {
    /**
     * A menu item type indexes this array and tabIcons alike, so item types must lie in 0..4.
     */
    private static final String[] tabTitles = new String[]{"Reaction", "Mechanism", "Examples", "Quiz","Lookup in Miledex"};
    private TabLayout tabLayout;
    /**
     * Built lazily by loadIcons, in the same order as tabTitles.
     */
    private Drawable[] tabIcons;
    private boolean dispatchSelection = true;
    /**
     * Kept so setupTabs can remove the previous listener; without that each call would stack
     * another listener.
     */
    private TabLayout.OnTabSelectedListener tabListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.card_tabs, container, false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        loadIcons();
        return rootView;
    }

    public void loadIcons() {
        if (tabIcons == null) {
            // Runs only once; later calls keep the same drawables, so tints already applied stay
            // on them.
            tabIcons = new Drawable[tabTitles.length];
            tabIcons[0] = getIcon(R.drawable.icon_menu_reaction);
            tabIcons[1] = getIcon(R.drawable.icon_menu_mechanism);
            tabIcons[2] = getIcon(R.drawable.icon_menu_examples);
            tabIcons[3] = getIcon(R.drawable.icon_menu_quiz);
            tabIcons[4] = getIcon(R.drawable.icon_menu_external);
        }
    }

    public void attachFragment(Boolean animated) {
        FragmentTransaction tx = getCardFragment().getChildFragmentManager().beginTransaction();
        if (animated) {
            tx.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_in_top);
        }
        tx.show(this);
        // commitAllowingStateLoss does not throw after the host's state is saved; the change may
        // then be lost on restore.
        tx.commitAllowingStateLoss();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            loadIcons();
        }
    }

    public Drawable getIcon(int iconId) {
        // Each call builds a separate Drawable instance from the resource's constant state.
        return ContextCompat.getDrawable(getContext(), iconId).getConstantState().newDrawable();
    }

    public ReactionCardFragment getCardFragment() {
        return (ReactionCardFragment) getParentFragment();
    }

    public int findTabIndex(int stage) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Tags are the Integer item types set in setupTabs. For tab order {0, 2, 3}, stage 3
            // returns 2; a stage with no tab returns 0, the first tab.
            if ((Integer) tabLayout.getTabAt(i).getTag() == stage) {
                return i;
            }
        }
        return 0;
    }

    public void selectTab(int stage) {
        // While dispatchSelection is false, onTabSelected skips selectMenuItem. That stops calls made
        // from here from looping back into the card fragment.
        dispatchSelection = false;
        tabLayout.getTabAt(findTabIndex(stage)).select();
        dispatchSelection = true;
    }

    public Drawable getSelectedIcon() {
        return tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getIcon();
    }

    public void setupTabs(int orderedItems[]) {
        tabLayout.removeAllTabs();
        if (tabListener != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
        }
        for (int i = 0; i < orderedItems.length; i++) {
            int menuItemType = orderedItems[i];
            TabLayout.Tab tab = tabLayout.newTab();
            // The type picks both icon and title, and the tag keeps the type for the selection
            // callbacks.
            tab.setIcon(tabIcons[menuItemType]);
            tab.setText(tabTitles[menuItemType]);
            tab.setTag(menuItemType);
            tabLayout.addTab(tab, i);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tintTab(tab, false);
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tintTab(tab, true);
                // onTabSelected reaches selectMenuItem only while dispatchSelection is true.
                // onTabReselected always calls onSelectionChanged.
                if (dispatchSelection) {
                    getCardFragment().selectMenuItem((Integer) tab.getTag());
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tintTab(tab, true);
                getCardFragment().onSelectionChanged((Integer) tab.getTag());
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        // The first tab starts highlighted, matching TabLayout's default selection of the first
        // added tab.
        updateTabColors(0);
    }

    public void updateTabColors(int selected) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tintTab(tab, i == selected);
        }
    }

    public void detachFragment(Boolean animated) {
        // Tints are made to match the current selection before the strip is hidden.
        updateTabColors(tabLayout.getSelectedTabPosition());

        FragmentTransaction tx = getCardFragment().getChildFragmentManager().beginTransaction();
        if (animated) {
            tx.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_in_top);
        }
        tx.hide(this);
        tx.commitAllowingStateLoss();
    }

    public void tintTab(TabLayout.Tab tab, Boolean enabled) {
        // SRC_IN replaces the icon's color with the highlight color while keeping its alpha shape.
        tab.getIcon().setColorFilter(ColorResources.getHighlightColor(enabled), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
