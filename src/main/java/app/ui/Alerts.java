/*
 * Holds a static message hook whose empty body makes every call do nothing.
 */
package app.ui;

public abstract class Alerts {

    public static void showMessage(String message) {

    }

}
