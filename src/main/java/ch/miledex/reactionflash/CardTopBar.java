/*
 * Header fragment nested in a ReactionCardFragment: shows the current reaction's name, a
 * deck-title hint during a problem, and buttons that depend on the parent's answer state. The
 * close button finishes the hosting card activity with RESULT_OK and the back button with result
 * code 2. Submit hands the answer step to the parent, and the shuffle button flips the activity's
 * shuffle preference. refreshAll updates the title, close or back button and action buttons
 * together from the current state.
 */
package ch.miledex.reactionflash;

import app.drawing.QuizSession;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui.CardFragment;

public class CardTopBar extends CardFragment {
    private View rootView;
    private TextView titleView;
    private TextView hintView;
    private Button closeButton;
    private Button backButton;
    private Button submitButton;
    private ToggleImageButton shuffleButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reaction_header, container, false);
        titleView = (TextView) rootView.findViewById(R.id.reaction_header_title);
        hintView = (TextView) rootView.findViewById(R.id.reaction_item_description);
        closeButton = (Button) rootView.findViewById(R.id.cancel_button);
        shuffleButton = (ToggleImageButton) rootView.findViewById(R.id.shuffle_button);
        backButton = (Button) rootView.findViewById(R.id.back_button);
        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        return rootView;
    }

    public ReactionCardFragment getCardFragment() {
        return (ReactionCardFragment) getParentFragment();
    }

    public void cancel() {
        // RESULT_OK is -1 in Android, so the caller can tell closing apart from skipping, which
        // sends 2.
        finishWithResult(Activity.RESULT_OK);
    }

    public void finishWithResult(int approved) {
        Intent upIntent = new Intent();
        getCardActivity().setResult(approved, upIntent);
        getCardActivity().finish();
    }

    public void skip() {
        // Result code 2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0).
        finishWithResult(2);
    }

    public void submit() {
        getCardFragment().onAnswerStep();
    }

    public void onShuffleToggled() {
        getCardActivity().toggleShuffle();
        // The activity has already written the new preference, so the shuffle button's selected
        // state here reflects the toggle at once, before the posted card refresh runs.
        updateActionButtons();
    }

    public void refreshAll() {
        updateTitle();
        updateSubmitButton();
        updateActionButtons();
    }

    public void updateSubmitButton() {
        // Problem shows the back button; every other state shows the close button labelled with
        // the deck title.
        switch (getState()) {
            case Problem: {
                closeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }
            break;
            default: {
                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                closeButton.setText(getCardActivity().getDeck().getTitle());
            }
            break;
        }
    }

    public void updateActionButtons() {
        // None shows the shuffle button selected per the preference, Problem shows a plain Submit
        // button, and Solution shows a result text.
        switch (getState()) {
            case None: {
                shuffleButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                boolean highlighted = getCardActivity().isShuffled();
                shuffleButton.setSelected(highlighted);
            }
            break;
            case Problem: {
                shuffleButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("Submit");
            }
            break;
            case Solution: {
                shuffleButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                // The label depends on whether QuizSession records the answer as correct.
                submitButton.setText(QuizSession.instance().isAnswered() ? "WELL DONE Try next one" : "INCORRECT Try again");
            }
            break;
        }
    }

    public void updateTitle() {
        // The title always shows the reaction name; the deck title appears as a hint only in the
        // Problem state.
        titleView.setText(getCardFragment().getCurrentReaction().name);
        switch (getState()) {
            case Problem: {
                hintView.setText(getCardActivity().getDeck().getTitle());
                hintView.setVisibility(View.VISIBLE);
            }
            break;
            default: {
                hintView.setVisibility(View.GONE);
            }
            break;
        }
    }

    public ReactionCardFragment.AnswerState getState() {
        return getCardFragment().getAnswerState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has assigned all the button fields.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShuffleToggled();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The back button, shown only in the Problem state, finishes the activity with result code
        // 2 through skip().
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
    }
}
