/*
 * Opens CardActivity on all reactions at position 1 before each test and drives it through
 * Robolectric. The paused main looper is advanced by hand, cards are fetched from the pager's
 * adapter, and menus and touches are dispatched directly. Started activities are read back from
 * the application shadow, and FreshStart.reset() runs after every test before the next one opens
 * its activity.
 */
package ch.miledex.reactionflash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.drawing.DataRegistry;
import app.drawing.Reaction;
import app.drawing.ReactionIntentBuilder;
import app.drawing.ReactionSet;
import app.drawing.StatisticsWriter;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.HashSet;

/**
 * The study cards as a tap on a reaction opens them: stages, swiping, shuffle, zoom, magnifier and the card menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {
    private CardActivity activity;
    private CardPager pager;

    @Before
    public void open() {
        // AsyncTask work runs inline on the calling thread, so loading finishes without a
        // background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The deck and its position must be set before the activity is built; the tests expect it
        // to open on reaction 1, Aldol Addition.
        ReactionSet.setCurrent(ReactionSet.getAll());
        ReactionSet.getCurrent().setPosition(1);
        activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        // Lets posted work that falls due in the first 300 ms run before the pager is read.
        idle(300);
        pager = activity.findViewById(R.id.card_pager);
    }

    @After
    public void newProcess() throws Exception {
        FreshStart.reset();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ReactionCardFragment card() {
        // instantiateItem hands back the fragment the adapter already holds for the current page.
        return (ReactionCardFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    private String text(int id) {
        return ((TextView) card().getView().findViewById(id)).getText().toString();
    }

    private FigureView figure() {
        return card().getView().findViewById(R.id.figureSearch);
    }

    private void tab(int index) {
        ((TabLayout) card().getView().findViewById(R.id.tab_layout)).getTabAt(index).select();
        idle(300);
    }

    private static void touch(View view, int action, long at) {
        long t = SystemClock.uptimeMillis();
        // Events are stamped t + at but dispatched at once, so a timed sequence rests on these
        // stamps; e.g. down at 0, up at 50, down at 150 and up at 200 is the double tap used
        // below.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, 40, 40, 0));
    }

    private Intent menu(int item) {
        card().getView().findViewById(R.id.button_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item instead of clicking inside the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle(300);
        // The next activity started, or null if the item started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void stagesShowTheReactionAndSwipingMarksTheNextRead() {
        Reaction aldol = activity.getDeck().getReaction(1);
        assertEquals("Aldol Addition", text(R.id.reaction_header_title));
        // The example text view shows the reaction's full text.
        assertEquals(aldol.text, text(R.id.example_edit_text));
        assertEquals(aldol.getPrimaryComponent().shapes.length, figure().getFigure().shapes.length);
        tab(1);
        assertEquals(aldol.getSecondaryComponent().getStart(), figure().getFigure().getStart());
        tab(2);
        ListView list = card().getView().findViewById(android.R.id.list);
        CardExampleCell cell = (CardExampleCell) list.getChildAt(0);
        idle(300);
        assertEquals("1 of 3", cell.titleView.getText().toString());
        assertEquals("Crossed aldol, benzaldehyde and acetone", cell.linkView.getText().toString());
        assertEquals("72%", cell.infoView.getText().toString());
        assertNotNull(cell.figureView.getFigure());

        Reaction next = activity.getDeck().getReaction(2);
        // Cleared first, so the swipe itself has to set the read mark.
        next.setRead(false);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle(300);
        // Swiping moves the deck's own position from 1 to 2.
        assertEquals(2, activity.getDeck().getPosition());
        assertTrue(next.isRead());
        assertEquals(next.name, text(R.id.reaction_header_title));
    }

    @Test
    public void lookupOpensTheLinkAndAllSeenStartsTheDeckOver() {
        tab(4);
        Intent lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Selecting tab 4 starts an activity whose data is the reaction's URL.
        assertEquals(activity.getDeck().getReaction(1).miledexUrl, lookup.getDataString());

        for (int i = 0; i < activity.getDeck().getCount(); i++) {
            // With every reaction marked viewed, the next swipe raises the all-seen dialog.
            activity.getDeck().markViewed(activity.getDeck().getReaction(i));
        }
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle(300);
        android.app.AlertDialog seen = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(seen.isShowing());
        seen.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        // Confirming starts the deck over at position 0.
        assertEquals(0, activity.getDeck().getPosition());
        assertEquals(activity.getDeck().getReaction(0).name, text(R.id.reaction_header_title));
    }

    @Test
    public void shuffleKeepsTheCurrentCardAndIsRemembered() {
        View shuffle = card().getView().findViewById(R.id.shuffle_button);
        shuffle.performClick();
        // The button is selected at once, before any idling.
        assertTrue(shuffle.isSelected());
        idle(300);
        assertTrue(activity.isShuffled());
        // Shuffling keeps the card on screen: it is still Aldol Addition.
        assertEquals("Aldol Addition", text(R.id.reaction_header_title));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle(300);
        String shown = text(R.id.reaction_header_title);
        // After a swipe, the shown card follows the shuffled order through getCurrentReaction.
        assertEquals(activity.getDeck().getCurrentReaction().name, shown);
        card().getView().findViewById(R.id.shuffle_button).performClick();
        idle(300);
        assertFalse(activity.isShuffled());
        // Unshuffling keeps whatever card is on screen.
        assertEquals(shown, text(R.id.reaction_header_title));
    }

    @Test
    public void doubleTapZoomsReleaseClosesAndLongPressMagnifies() {
        FigureView view = figure();
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_UP, 50);
        // The second down comes 100 ms after the first up.
        touch(view, MotionEvent.ACTION_DOWN, 150);
        touch(view, MotionEvent.ACTION_UP, 200);
        idle(300);
        Dialog zoom = ShadowDialog.getLatestDialog();
        FigureViewScrollable big = zoom.findViewById(R.id.figureSearch);
        assertTrue(zoom.isShowing());
        assertNotNull(big.getFigure());
        touch(big, MotionEvent.ACTION_DOWN, 0);
        touch(big, MotionEvent.ACTION_UP, 50);
        touch(big, MotionEvent.ACTION_DOWN, 150);
        touch(big, MotionEvent.ACTION_UP, 200);
        idle(300);
        // The same double tap on the zoomed figure closes it.
        assertFalse(zoom.isShowing());

        touch(view, MotionEvent.ACTION_DOWN, 0);
        // Held for 1000 ms with no up, this is a long press, which opens the magnifier on the
        // small figure.
        idle(1000);
        Dialog lens = ShadowDialog.getLatestDialog();
        assertTrue(lens.isShowing());
        assertSame(view, ((MagnifierView) lens.findViewById(R.id.figureSearch)).getViewToMagnify());
        touch(view, MotionEvent.ACTION_UP, 1000);
        // Lifting closes the lens at once, without idling.
        assertFalse(lens.isShowing());

        // the system recycles its events: a move far from the down point still cancels the press
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        // 260 px to the right of the down point, from x 40 to 300.
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 40, 0);
        view.dispatchTouchEvent(move);
        move.recycle();
        idle(1000);
        // Read straight from the view's touch handler after the long-press delay has passed.
        assertFalse(view.touchHandler.isLongPressed());
    }

    @Test
    public void figurePointsMapBothWaysAndScrollStopsAtTheFigureEdge() {
        FigureView view = figure();
        view.layout(0, 0, 400, 300);
        // figureToScreen and screenToFigure invert each other to within 0.001.
        PointF point = view.screenToFigure(view.figureToScreen(new PointF(0.25f, 0.75f)));
        assertEquals(0.25f, point.x, 0.001f);
        assertEquals(0.75f, point.y, 0.001f);
        // At the fit scale nothing scrolls: both limits are 0.
        assertEquals(0, view.getMaxScrollX() + view.getMaxScrollY());
        view.setFigureScale(2);  // twice the fit: the figure is twice the view along one side
        // At twice the fit, the fitting side becomes 800 or 600 px, so its scroll limit is 400 or
        // 300; 399 and 299 allow one pixel of rounding, and neither limit may pass the view size.
        assertTrue(view.getMaxScrollX() >= 399 || view.getMaxScrollY() >= 299);
        assertTrue(view.getMaxScrollX() <= 400 && view.getMaxScrollY() <= 300);
    }

    @Test
    public void menuTellsSharesAndAddsToASet() {
        Intent mail = menu(R.id.menu_tell);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // "12" is also the value the share link below is built from.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("12, Aldol Addition (Reaction)"));

        Intent chooser = menu(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = new ReactionIntentBuilder(ReactionIntentBuilder.reactionAction, "12").buildUrl();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        ReactionSet mine = new ReactionSet("Mine", new HashSet());
        DataRegistry.getMySets().addItem(mine);
        Intent picker = menu(R.id.menu_add);
        assertEquals(ReactionDeckPicker.class.getName(), picker.getComponent().getClassName());
        // The result code carries the picked set's index in My Sets.
        shadowOf(activity).receiveResult(picker, DataRegistry.getMySets().getItems().indexOf(mine), new Intent());
        // The current card, Aldol Addition, is added to the set, which was empty.
        assertEquals(1, mine.getCount());
        assertEquals("Aldol Addition", mine.getReaction(0).name);
    }

    @Test
    public void solutionAndSkipOnAStudyCardChangeNothing() {
        menu(R.id.menu_solution);
        menu(R.id.menu_skip);
        // Nothing is recorded: no answer state, no Refresher entries and no tested marks.
        assertEquals(ReactionCardFragment.AnswerState.None, card().getAnswerState());
        assertEquals(0, StatisticsWriter.getInstance().getCount());
        for (int i = 0; i < activity.getDeck().getCount(); i++) {
            assertFalse(activity.getDeck().getReaction(i).isTested());
        }
    }

    /**
     * NATIVE graphics mode draws real pixels, so the bitmap can be inspected.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFigureDrawsIntoABitmap() {
        FigureView view = figure();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 400, 300);
        view.draw(new Canvas(bitmap));
        int painted = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                if (bitmap.getPixel(x, y) != 0) painted++;
            }
        }
        // More than 100 of the 400 x 300 = 120000 pixels must be non-zero.
        assertTrue(painted > 100);
    }
}
