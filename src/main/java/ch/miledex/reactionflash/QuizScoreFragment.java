/*
 * Shows the quiz scoreboard: best, last and current score and the remaining time, all read from
 * the shared QuizSession, with Start/Resume and Reset buttons. onCreateView binds each labelled
 * row and hosts a PreferencesFragment as a child page, and onDestroyView removes it again.
 * onResume and Reset both go through refreshList, which redraws the buttons and then the scores
 * from the session. Start advances the session only when no quiz is running, then asks the host to
 * switch to the quiz stage.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;
import app.ui.PreferencesFragment;

import app.drawing.QuizSession;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

public class QuizScoreFragment extends BaseEditFragment {

    /**
     * ReactionCardFragment reads the same QuizSession.instance(), so scores and running state
     * shown here follow what the card does during a quiz.
     */
    private static final QuizSession quizSession = QuizSession.instance();
    private TextView bestScoreView;
    private TextView lastScoreView;
    private TextView currentScoreView;
    private Button startButton;
    private Button resetButton;
    private TextView timeView;
    private PreferencesFragment quizPage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.section_quiz_score, container, false);
        bestScoreView = bindScoreRow(view.findViewById(R.id.best_score_row), "Best Score");
        lastScoreView = bindScoreRow(view.findViewById(R.id.last_score_row), "Last Score");
        currentScoreView = bindScoreRow(view.findViewById(R.id.current_score_row), "Current Score");
        timeView = bindScoreRow(view.findViewById(R.id.remaining_time_row), "Remaining Time");
        startButton = (Button) view.findViewById(R.id.start_button);
        resetButton = (Button) view.findViewById(R.id.reset_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartClicked();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResetClicked();
            }
        });
        // Added with commit(), so the child page appears asynchronously after this view has been
        // returned.
        attachQuizPage(R.id.quiz_height_page);
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // commitAllowingStateLoss lets the removal go ahead even after state has been saved;
            // the catch keeps an IllegalStateException from skipping super.onDestroyView.
            detachQuizPage(quizPage);
        } catch (IllegalStateException e) {
            Log.e("RF Error","QuizPage onDestroyView : IllegalStateException");
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void refreshList() {
        updateButtons();
        updateScores();
    }

    /**
     * Sets the row's label and returns its value view, which the caller keeps for later updates;
     * each row layout must contain score_label and score_value.
     */
    public TextView bindScoreRow(View row, String label) {
        ((TextView) row.findViewById(R.id.score_label)).setText(label);
        return (TextView) row.findViewById(R.id.score_value);
    }

    public void attachQuizPage(int resId) {
        quizPage = new PreferencesFragment();
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(resId, quizPage);
        trans.commit();
    }

    public void detachQuizPage(PreferencesFragment editFragment) {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.remove(editFragment);
        trans.commitAllowingStateLoss();
    }

    /**
     * Advancing only while idle means Resume keeps the problem in progress; in both cases the host
     * switches to the quiz stage.
     */
    public void onStartClicked() {
        if (!quizSession.isRunning()) {
            quizSession.advance();
        }
        setActivityMode(ReactionCardFragment.Stage.Quiz);
    }

    public void onResetClicked() {
        quizSession.stop();
        refreshList();
    }

    /**
     * With an empty current set, Start is disabled and reads "No Reactions"; otherwise it reads
     * Resume while a session runs and Start when none does. Reset is INVISIBLE rather than GONE,
     * so it keeps its space in the layout.
     */
    public void updateButtons() {
        boolean empty = quizSession.getCurrentSet().isEmpty();
        startButton.setEnabled(!empty);
        startButton.setTextColor(ColorResources.getHighlightColor(Boolean.valueOf(!empty)));
        startButton.setText(empty ? "No Reactions" : (quizSession.isRunning() ? "Resume" : "Start"));
        resetButton.setVisibility(quizSession.isRunning() ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateScores() {
        bestScoreView.setText(String.valueOf(quizSession.getBestScore()));
        lastScoreView.setText(String.valueOf(quizSession.getLastScore()));
        currentScoreView.setText(String.valueOf(quizSession.getScore()));
        timeView.setText(quizSession.getRemainingTimeText());
    }
}
