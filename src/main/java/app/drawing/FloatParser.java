/*
 * Parses one number with Float.parseFloat after trimming surrounding whitespace, e.g. " 2.5 "
 * gives 2.5.
 */
package app.drawing;

/**
 * Reads one number of an SVG path. Throws NumberFormatException for anything else.
 */
public abstract class FloatParser {

    public static float parse(String text) {
        return Float.parseFloat(text.trim());
    }
}
