package fragments;

import androidx.fragment.app.ListFragment;

/**
 * Base of the list fragments: a fragment showing a list through setListAdapter.
 */
public class BaseFragment extends ListFragment {
}
