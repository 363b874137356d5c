/*
 * Fills the screen from the quiz_preferences XML resource; rootKey, when given, selects a nested
 * screen of it, as androidx.preference does.
 */
package app.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import ch.miledex.reactionflash.R;

/**
 * Quiz length page of the Quiz tab: the "QuizDuration" list (minutes) that QuizSession reads.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.quiz_preferences, rootKey);
    }
}
