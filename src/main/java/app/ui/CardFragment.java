package app.ui;

import ch.miledex.reactionflash.CardActivity;

public class CardFragment extends androidx.fragment.app.f_2 {

    // MARK: - Actions

    public CardActivity getCardActivity() {
        return (CardActivity) this.x();
    }

}
