/*
 * Reads the bundled sample data through the app's own classes and checks counts, order, figures,
 * groups, search and progress filters against it. The helpers read sets through getCount and
 * getReaction, so they see whatever filter and order a set has at that moment.
 */
package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import ch.miledex.reactionflash.ReactionFlashApplication;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The bundled database read through the app's own classes: reactions, figures and the set rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactionDataTest {

    private static List<String> names(ReactionSet set) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < set.getCount(); i++) {
            names.add(set.getReaction(i).name);
        }
        return names;
    }

    /**
     * The name must be in the list of all reactions; the index found there is used on that same
     * set.
     */
    private static Reaction byName(String name) {
        ReactionSet all = ReactionSet.getAll();
        return all.getReaction(names(all).indexOf(name));
    }

    private static void countKinds(Drawing drawing, HashSet<Class> kinds) {
        // Each figure checked must hold at least one shape, and the shape classes seen are
        // collected to count the kinds.
        assertTrue(drawing.shapes.length > 0);
        for (Shape shape : drawing.shapes) {
            kinds.add(shape.getClass());
        }
    }

    @Test
    public void allReactionsAreSortedDecodedAndHideTheDefaultFiltered() {
        List<String> names = names(ReactionSet.getAll());
        assertEquals(8, names.size());
        // Digits sort before letters, so the "1,3-" name comes first.
        assertEquals("1,3-Dipolar Cycloaddition", names.get(0));
        assertEquals("Aldol Addition", names.get(1));
        // Birch Reduction is not among the eight shown.
        assertFalse(names.contains("Birch Reduction"));
        Reaction aldol = byName("Aldol Addition");
        assertTrue(aldol.text.length() > 20);
        // The text is decoded into real content, not an error message.
        assertFalse(aldol.text.startsWith("Error"));
        assertEquals(100, aldol.getPointValue());
        assertEquals(150, byName("Diels-Alder Reaction").getPointValue());
        assertEquals(200, byName("Swern Oxidation").getPointValue());
    }

    @Test
    public void figuresOfEveryKindParse() {
        HashSet<Class> kinds = new HashSet<>();
        for (String name : names(ReactionSet.getAll())) {
            Reaction reaction = byName(name);
            countKinds(reaction.getPrimaryComponent(), kinds);
            countKinds(reaction.getSecondaryComponent(), kinds);
            // Options 0 to 3 exist for every component; option 4 gives null, as checked below.
            for (int option = 0; option < 4; option++) {
                for (int c = 0; c < reaction.componentCount; c++) {
                    countKinds(reaction.getComponentAt(c, option), kinds);
                }
            }
        }
        assertNull(byName("Grignard Reaction").getComponentAt(0, 4));
        List examples = byName("Aldol Addition").getExamples();
        assertEquals(3, examples.size());
        ItemLink second = (ItemLink) examples.get(1);
        // Example tags count from 1, so index 1 reads "2 of 3".
        assertEquals("2 of 3", second.tag);
        countKinds(second.resolve(), kinds);
        // The figures together use four shape classes.
        assertEquals(4, kinds.size());
    }

    @Test
    public void relativePathsParseAndDamagedShapesDrawNothing() throws Exception {
        // Three commands (M, relative l, relative h) give three entries; h takes an exponent
        // value, -2.5e1 = -25.
        assertEquals(3, SvgPathParser.parse("M10 10l5 5h-2.5e1").length);
        // The unknown kind "x" leaves its shape null instead of failing, and non-numeric "s" and
        // "t" values don't stop fromJson.
        Drawing damaged = Drawing.fromJson(new JSONObject("{\"s\": \"a,a\", \"t\": \"0,0\", \"d\": [{\"k\": \"x\"}, {\"k\": \"p\", \"f\": \"3\"}]}"));
        assertNull(damaged.shapes[0]);
        // No "d" array at all; drawing this figure and the damaged one must not throw, which is
        // all that these last lines check.
        Drawing unread = Drawing.fromJson(new JSONObject("{\"s\": \"a,a\", \"t\": \"0,0\"}"));
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        damaged.draw(canvas, new Paint());
        unread.drawWithColor(canvas, new Paint(), 0);
    }

    @Test
    public void groupsHoldTheirReactions() throws InterruptedException {
        List levels = DataRegistry.getLevels().getItems();
        // The levels hold 3, 3 and 2 reactions, 8 in all.
        assertEquals(3, names((ReactionSet) levels.get(0)).size());
        assertEquals(3, names((ReactionSet) levels.get(1)).size());
        assertEquals(List.of("1,3-Dipolar Cycloaddition", "Swern Oxidation"), names((ReactionSet) levels.get(2)));
        List categories = DataRegistry.getCategories().getItems();
        assertEquals("Aromatic Substitution", ((ReactionSet) categories.get(2)).getName());
        assertEquals(List.of("Friedel-Crafts Acylation"), names((ReactionSet) categories.get(2)));
        ReactionSet pericyclic = (ReactionSet) DataRegistry.getTagSets().get(1);
        assertEquals(List.of("1,3-Dipolar Cycloaddition", "Diels-Alder Reaction"), names(pericyclic));
        ReactionSet basic = (ReactionSet) levels.get(0);
        boolean kept = false;
        for (int k = 0; k < 50; k++) {
            Thread.sleep(1);  // each shuffle seeds from the clock
            basic.shuffle();
            // A uniform shuffle of three keeps the last one in place a third of the time, so the
            // chance that all 50 move it is (2/3)^50, about 1.6e-9.
            kept |= basic.getOrder()[2] == 2;
        }
        assertTrue(kept);  // a shuffle may leave the last reaction in its place
    }

    @Test
    public void searchMatchesNameOrAliasIgnoringAccents() {
        SearchCriteria search = SearchCriteria.getInstance();
        // "reaction de" is not part of the name "Wittig Reaction", so this match has to come
        // through an alias.
        search.setQuery("reaction de");
        assertEquals(List.of("Wittig Reaction"), names(search));
        // Upper case still matches, so the search ignores case.
        search.setQuery("CYCLOADD");
        assertEquals(List.of("1,3-Dipolar Cycloaddition", "Diels-Alder Reaction"), names(search));
        search.setQuery("");
        // An empty query matches all 8 reactions.
        assertEquals(8, search.getCount());
    }

    @Test
    public void progressFiltersFollowTheMarksAndSurviveSaving() {
        // A saved Refresher deck that holds only a name is empty, so the library doesn't list it.
        ReactionFlashApplication.getPreferences().edit().putString("RefresherDeck", "{\"n\": \"Refresher Session\"}").commit();
        assertFalse(DataRegistry.getLibrary().getItems().contains(StatisticsWriter.getInstance()));
        ReactionSet all = ReactionSet.getAll();
        Reaction aldol = byName("Aldol Addition");
        Reaction wittig = byName("Wittig Reaction");
        aldol.setRead(true);
        wittig.setRead(true);
        wittig.setTested(true);
        all.setFilter(ReactionFilter.FilterUnread);
        // The unread filter hides the two read reactions: 8 - 2 = 6.
        assertEquals(6, all.getCount());
        all.setFilter(ReactionFilter.FilterUntested);
        // Untested keeps read but untested reactions: only Aldol, and none of the six unread ones.
        assertEquals(List.of("Aldol Addition"), names(all));
        all.setFilter(ReactionFilter.FilterUnmastered);
        // Unmastered keeps tested but unmastered reactions: Wittig.
        assertEquals(List.of("Wittig Reaction"), names(all));
        wittig.setMastered(true);
        all.setFilter(ReactionFilter.FilterMastered);
        assertEquals(List.of("Wittig Reaction"), names(all));
        // getFilterCode gives the colour of the filter the reaction falls under.
        assertEquals(ReactionFlashApplication.getAppContext().getColor(ch.miledex.reactionflash.R.color.filter_mastered), wittig.getFilterCode());

        StatsStore.getInstance().saveAll();
        // Marking it unread clears mastered too, so the reload below must bring mastered back from
        // the saved stats.
        wittig.setRead(false);
        assertFalse(wittig.isMastered());
        StatsStore.getInstance().loadAll();
        assertTrue(wittig.isMastered());
        // Turns the filter off again on the shared set of all reactions.
        all.setFilter(ReactionFilter.FilterOff);
    }
}
