/*
 * Fragment base class whose one helper returns the host activity cast to CardActivity.
 */
package app.ui;

import ch.miledex.reactionflash.CardActivity;

public class CardFragment extends androidx.fragment.app.Fragment {

    // MARK: - Actions

    public CardActivity getCardActivity() {
        // Returns null before the fragment is attached; a host that is not a CardActivity makes
        // this cast throw ClassCastException.
        return (CardActivity) this.getActivity();
    }

}
