/*
 * Drives the main screen under Robolectric by clicking through lists and checking row texts,
 * dialogs, tabs and started activities. The helpers chain together: start builds and idles the
 * activity, top takes the fragment on top of the current page, and list finds its listView. rows
 * and text then render adapter rows by view id, and click selects a row by its text. Library sets,
 * My Sets and preferences live in statics, so every test ends with FreshStart.reset and the next
 * one sees a newly launched app.
 */
package ch.miledex.reactionflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.drawing.DataRegistry;
import app.drawing.NamedItem;
import app.drawing.Reaction;
import app.drawing.ReactionIntentBuilder;
import app.drawing.ReactionSet;
import app.ui.NavigationFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen as the app joins it: library, filter, search, My Sets and share links.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs after every test, including one whose assertion failed, so reads, My Sets or a current
     * set left behind do not change what the next test sees.
     */
    @After
    public void newProcess() throws Exception {
        FreshStart.reset();
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup() only brings the activity to resume; work posted to the main looper, such as
        // fragment transactions, waits until idle() runs it, so callers see the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static BaseEditFragment top(MainActivity activity) {
        // After a click that opens a set or group, this returns the newly shown list fragment, not
        // the one that was clicked.
        return activity.getCurrentFragment().getTop();
    }

    private static ListView list(BaseEditFragment fragment) {
        return fragment.getView().findViewById(R.id.listView);
    }

    private static String text(ListView list, int row, int id) {
        // Asks the adapter for a fresh row view instead of reading the ListView's children, so
        // rows off screen are rendered too. A view that is missing or not VISIBLE gives null,
        // which is how the tests check that a row has no alias.
        TextView view = list.getAdapter().getView(row, null, list).findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list, i, id));
        }
        return rows;
    }

    private static void click(ListView list, String name, int id) {
        // The first row whose text equals name is used, so the name must appear in that column.
        // performItemClick receives that row's child view, with the row index as both position and
        // id.
        int row = rows(list, id).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the first-launch state with empty preferences. That means four tabs, a library root
     * without Refresher Session, a single notification channel, and ProfileActivity as the first
     * activity started.
     */
    @Test
    public void startShowsFourTabsTheLibraryAndTheProfileOnce() {
        MainActivity activity = start(null);
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        List<String> root = rows(list(top(activity)), R.id.text1);
        assertTrue(root.containsAll(List.of("All Reactions", "My Sets", "Levels", "Categories", "Exam Essentials", "Pericyclic Reactions")));
        assertFalse(root.contains("Refresher Session"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, manager.getNotificationChannels().size());
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks root, then Levels, then Basic Reactions. The set lists three titles, with an alias in
     * parentheses only on the first and the section letter W on the third. The header back button
     * returns one level to Levels, and system back returns to the root.
     */
    @Test
    public void browseGroupThenSetThenBack() {
        MainActivity activity = start(null);
        click(list(top(activity)), "Levels", R.id.text1);
        assertEquals(List.of("Basic Reactions", "Advanced Reactions", "Master Reactions"), rows(list(top(activity)), R.id.text1));
        click(list(top(activity)), "Basic Reactions", R.id.text1);
        ListView reactions = list(top(activity));
        assertEquals(List.of("Aldol Addition", "Grignard Reaction", "Wittig Reaction"), rows(reactions, R.id.titleView));
        assertEquals("(Aldol Reaction)", text(reactions, 0, R.id.akaView));
        assertEquals(null, text(reactions, 1, R.id.akaView));
        assertEquals("W", text(reactions, 2, R.id.sectionView));
        top(activity).getView().findViewById(R.id.backButton).performClick();
        assertEquals("Levels", top(activity).getTitle());
        activity.onBackPressed();
        assertTrue(rows(list(top(activity)), R.id.text1).contains("All Reactions"));
    }

    @Test
    public void filterNarrowsTheListAndEmptyListsSaySo() {
        MainActivity activity = start(null);
        // Marks only the first reaction of All as read. Entry 1 of the filter dialog then keeps
        // the unread ones, so the expected 7 means All holds eight reactions in this data.
        for (int i = 0; i < ReactionSet.getAll().getCount(); i++) {
            ReactionSet.getAll().getReaction(i).setRead(i == 0);
        }
        click(list(top(activity)), "All Reactions", R.id.text1);
        BaseEditFragment set = top(activity);
        set.getView().findViewById(R.id.filterButton).performClick();
        // Idling lets the filter dialog finish showing before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.filter_list);
        filters.getAdapter().getView(1, null, filters).findViewById(R.id.filter_radio).performClick();
        assertEquals(7, list(set).getAdapter().getCount());
        assertTrue(set.getView().findViewById(R.id.filterButton).isSelected());
        ((ReactionListFragment) set).onFilterSelected(app.drawing.ReactionFilter.FilterMastered);
        // With FilterMastered no reaction in All qualifies here, so the empty view is shown with
        // its No Results text.
        TextView empty = set.getView().findViewById(R.id.emptyView);
        assertEquals("No Results", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        ((ReactionListFragment) set).onFilterSelected(app.drawing.ReactionFilter.FilterOff);
    }

    @Test
    public void anOpenFilterDialogOutlivesARestartAndStillFilters() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        page(controller.get(), app.ui.SearchFragment.class).getView().findViewById(R.id.filterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity while the filter dialog is open. The
        // restored dialog must act on the new SearchFragment, which page finds again after the
        // rebuild, and leave its filter set to FilterUnread with the button selected.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.filter_list);
        filters.getAdapter().getView(1, null, filters).findViewById(R.id.filter_radio).performClick();
        ReactionListFragment search = page(controller.get(), app.ui.SearchFragment.class);
        assertEquals(app.drawing.ReactionFilter.FilterUnread, search.getDataSource().getFilter());
        assertTrue(search.getView().findViewById(R.id.filterButton).isSelected());
    }

    /**
     * Returns the first attached top-level fragment of the given type, or null. Tab pages such as
     * SearchFragment and QuizScoreFragment are found this way rather than through top.
     */
    private static <T> T page(MainActivity activity, Class<T> kind) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        return null;
    }

    @Test
    public void searchTabFindsAnAccentedAliasWithoutAccentsAndTheQuizTabFollows() {
        MainActivity activity = start(null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertTrue(ReactionSet.getCurrent() instanceof app.drawing.SearchCriteria);
        ReactionListFragment search = page(activity, app.ui.SearchFragment.class);
        EditText query = search.getView().findViewById(R.id.queryText);
        // setText triggers the search without idling. The query has no accents, yet it must match
        // Wittig Reaction through its alias, and titleText shows that same title.
        query.setText("reaction de");
        assertEquals(List.of("Wittig Reaction"), rows(list(search), R.id.titleView));
        assertEquals("Wittig Reaction", ((TextView) search.getView().findViewById(R.id.titleText)).getText().toString());

        // An unmatched query leaves the search set empty. The quiz tab follows the current set,
        // which the search tab made a SearchCriteria, so its start button reads No Reactions and
        // is disabled.
        query.setText("no such reaction");
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        TextView quizStart = page(activity, QuizScoreFragment.class).getView().findViewById(R.id.start_button);
        assertEquals("No Reactions", quizStart.getText().toString());
        assertFalse(quizStart.isEnabled());
    }

    @Test
    public void mySetsCreateAddRemoveAndKeep() {
        // With newSetKey the picker shows a naming dialog whose OK button is disabled until a name
        // is typed. Confirming creates the set and finishes with its index in My Sets as the
        // result code.
        Intent newSet = new Intent(RuntimeEnvironment.getApplication(), ReactionDeckPicker.class).putExtra(ReactionDeckPicker.newSetKey, true);
        ReactionDeckPicker picker = Robolectric.buildActivity(ReactionDeckPicker.class, newSet).setup().get();
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(naming.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) naming.findViewById(R.id.input)).setText("Exam");
        assertTrue(naming.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int index = shadowOf(picker).getResultCode();
        ReactionSet exam = (ReactionSet) DataRegistry.getMySets().getItems().get(index);
        assertEquals("Exam", exam.getName());

        MainActivity activity = start(null);
        click(list(top(activity)), "All Reactions", R.id.text1);
        ReactionListFragment all = (ReactionListFragment) top(activity);
        all.getView().findViewById(R.id.headerEditButton).performClick();
        click(list(all), "Aldol Addition", R.id.titleView);
        click(list(all), "Wittig Reaction", R.id.titleView);
        // onActivityResult is called directly with the index the picker returned above as
        // resultCode. It must add the two reactions selected in edit mode to Exam.
        all.onActivityResult(0, index, null);
        assertEquals(2, exam.getCount());

        // Back leads to the library root, and from there My Sets then Exam opens the new set. In
        // edit mode, selecting Aldol Addition and pressing the action button removes it, leaving
        // Wittig Reaction.
        activity.onBackPressed();
        click(list(top(activity)), "My Sets", R.id.text1);
        click(list(top(activity)), "Exam", R.id.text1);
        ReactionListFragment mine = (ReactionListFragment) top(activity);
        mine.getView().findViewById(R.id.headerEditButton).performClick();
        click(list(mine), "Aldol Addition", R.id.titleView);
        mine.getView().findViewById(R.id.actionButton).performClick();
        assertEquals(List.of("Wittig Reaction"), rows(list(mine), R.id.titleView));

        // The removal must also show in loadMySetItems, which should hold a ReactionSet named Exam
        // with exactly one reaction.
        boolean kept = false;
        for (Object item : DataRegistry.loadMySetItems()) {
            kept |= item instanceof ReactionSet && ((NamedItem) item).getName().equals("Exam") && ((ReactionSet) item).getCount() == 1;
        }
        assertTrue(kept);
    }

    /**
     * Seeds the legacy favourites preference with two entries. Opening and cancelling the deck
     * picker before the library must already turn them into exactly one Favorites set. The library
     * later shows that set holding Aldol Addition and Grignard Reaction.
     */
    @Test
    public void legacyFavouritesAreImportedOnce() {
        ReactionFlashApplication.getPreferences().edit()
                .putStringSet("FavoriteContentPreferenceKey", new HashSet<>(List.of("fav_12_", "fav_45_"))).commit();
        // a card restored before the library opens the deck picker, which is cancelled: the import is kept
        Robolectric.buildActivity(ReactionDeckPicker.class).setup().get().findViewById(R.id.btnCancel).performClick();
        int favourites = 0;
        for (Object item : DataRegistry.loadMySetItems()) {
            favourites += ((NamedItem) item).getName().equals("Favorites") ? 1 : 0;
        }
        assertEquals(1, favourites);
        MainActivity activity = start(null);
        click(list(top(activity)), "My Sets", R.id.text1);
        click(list(top(activity)), "Favorites", R.id.text1);
        assertEquals(List.of("Aldol Addition", "Grignard Reaction"), rows(list(top(activity)), R.id.titleView));
    }

    @Test
    public void sharedLinksOpenTheCardOrImportTheSet() {
        // findPosition looks up a reaction by its id, here 31 for Wittig Reaction. The share text
        // ends with the link on its last line, which is cut out after the last newline.
        Reaction wittig = ReactionSet.getAll().getReaction(ReactionSet.getAll().findPosition("31"));
        String text = wittig.toIntent(ReactionIntentBuilder.reactionAction).getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
        // Opening the reaction link starts CardActivity for a result and makes Wittig Reaction the
        // current reaction.
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, link));
        Intent card = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("Wittig Reaction", ReactionSet.getCurrent().getCurrentReaction().name);

        // A set link carries reaction ids: 12 and 23 open as the imported set, Aldol Addition and
        // Diels-Alder Reaction. An id that matches nothing, such as 4242, falls back to the
        // library root, and so does the reaction link with its query removed.
        Set<String> ids = new HashSet<>(List.of("12", "23"));
        text = new ReactionSet("", ids).createIntent(ReactionIntentBuilder.reactionSetAction).getStringExtra(Intent.EXTRA_TEXT);
        activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf('\n') + 1))));
        assertEquals(List.of("Aldol Addition", "Diels-Alder Reaction"), rows(list(top(activity)), R.id.titleView));
        assertEquals(DataRegistry.getImportedSet(), ((ReactionListFragment) top(activity)).getDataSource());

        text = new ReactionSet("", new HashSet<>(List.of("4242"))).createIntent(ReactionIntentBuilder.reactionSetAction).getStringExtra(Intent.EXTRA_TEXT);
        activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf('\n') + 1))));
        assertTrue(rows(list(top(activity)), R.id.text1).contains("All Reactions"));

        activity = start(new Intent(Intent.ACTION_VIEW, link.buildUpon().clearQuery().build()));
        assertTrue(rows(list(top(activity)), R.id.text1).contains("All Reactions"));
    }

    @Test
    public void turningThePhoneKeepsTheSetsListFullScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(list(top(controller.get())), "All Reactions", R.id.text1);
        BaseEditFragment set = top(controller.get());
        // The +land qualifier switches to landscape, and configurationChange applies it. The same
        // set fragment must stay on top, and the window must carry FLAG_FULLSCREEN.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(set, top(controller.get()));
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
