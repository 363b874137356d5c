/*
 * Supplies the main tab pages by position. The caller fixes how many there are through count, and
 * every position from 3 up gets the More page.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ch.miledex.reactionflash.QuizScoreFragment;

/**
 * The pages of the main tabs: 0 Library, 1 Search, 2 Quiz, 3 More.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final int count;

    public MainPagerAdapter(FragmentManager fragmentManager, int count) {
        // With this behaviour only the visible page's fragment reaches the resumed state, so
        // onResume work in a tab runs only while that tab is shown.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new NavigationFragment();
            case 1: return new SearchFragment();
            case 2: return new QuizScoreFragment();
            default: return new MoreFragment();
        }
    }
}
