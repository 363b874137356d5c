/*
 * Checks, through private fields read by reflection, how ValueSink stores values and counts
 * changes.
 */
package app.stateholder;

import static org.junit.Assert.*;

import app.slots.NullMarker;
import java.lang.reflect.Field;
import org.junit.Test;

public class ValueSinksTest {
    /**
     * Reads a field by its declared name on the sink's runtime class, so renaming _state or
     * version breaks these tests.
     */
    private static Object field(Object sink, String name) throws Exception {
        Field field = sink.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sink);
    }

    @Test
    public void storesValuesWithNullAsNullMarker() throws Exception {
        ValueSink sink = ValueSinks.create(null);
        assertSame(NullMarker.INSTANCE, field(sink, "_state"));
        sink.setValue("a");
        assertEquals("a", field(sink, "_state"));
        sink.setValue(null);
        assertSame(NullMarker.INSTANCE, field(sink, "_state"));
    }

    @Test
    public void versionAdvancesByTwoOnlyOnChange() throws Exception {
        ValueSink sink = ValueSinks.create("a");
        sink.setValue("a");
        assertEquals(0, field(sink, "version"));
        sink.setValue("b");
        // One change moves version from 0 to 2; setting the equal value before it left version at
        // 0.
        assertEquals(2, field(sink, "version"));
    }
}
