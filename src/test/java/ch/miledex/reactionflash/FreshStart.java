/*
 * Resets static state between Robolectric tests by reflection. reset walks a fixed list of class
 * names and sets every static, non-final reference field to null. It then nulls three named static
 * fields on other classes, so the next test's code rebuilds its caches from scratch.
 */
package ch.miledex.reactionflash;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric starts a new application for each test but keeps the app's statics: after a test,
 * this drops the cached database, sets, preferences and singletons, as a new process would.
 */
public final class FreshStart {
    private static final String[] CLASSES = {
            "app.database.AppDatabaseHelper", "app.drawing.Reaction", "app.drawing.ReactionSet",
            "app.drawing.DataRegistry", "app.drawing.StatsStore", "app.drawing.StatisticsWriter",
            "app.drawing.SearchCriteria"
    };

    public static void reset() throws Exception {
        for (String name : CLASSES) {
            // Class.forName loads and initialises a class that was not loaded yet, so a class the
            // test never touched runs its static initialiser here before being cleared.
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields cannot be set this way and primitives cannot hold null, so only
                // reference statics are cleared; a primitive static keeps its value across tests.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Each pair is a class name and one of its declared fields. getDeclaredField throws
        // NoSuchFieldException if the field is renamed, so the reset fails loudly rather than
        // skipping it.
        for (String[] field : new String[][] {{"ch.miledex.reactionflash.ReactionFlashApplication", "prefs"},
                {"ch.miledex.reactionflash.ReactionCardFragment", "cachedFragments"},
                {"app.drawing.DeviceRegistrar", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
