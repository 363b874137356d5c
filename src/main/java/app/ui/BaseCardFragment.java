/*
 * Abstract BaseActivity subclass that adds no members of its own.
 */
package app.ui;

public abstract class BaseCardFragment extends BaseActivity {


}
