/*
 * Wires six rows of the More layout to one click handler, which picks the action by view id. The
 * mail actions go through the application object, help opens a bundled web page, and the remaining
 * rows open an activity chosen by class.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ch.miledex.reactionflash.AboutMiledexActivity;
import ch.miledex.reactionflash.AboutReactionFlashActivity;
import ch.miledex.reactionflash.ProfileActivity;
import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionFlashApplication;
import ch.miledex.reactionflash.WebActivity;

/**
 * The More tab: about pages, profile, feedback and bug mails, help page.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Every id here must exist in fragment_more, because the result of findViewById is used
        // without a check.
        int[] buttons = {R.id.more_about, R.id.more_about_miledex, R.id.more_profile, R.id.more_feedback, R.id.more_bug, R.id.more_help};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.more_feedback) {
            ReactionFlashApplication.getInstance().sendFeedback();
        } else if (id == R.id.more_bug) {
            ReactionFlashApplication.getInstance().sendBugReport();
        } else if (id == R.id.more_help) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            // The page and its screen title travel as the "filename" and "title" extras.
            intent.putExtra("filename", "help.html");
            intent.putExtra("title", getString(R.string.more_help));
            startActivity(intent);
        } else {
            // Any id not matched above lands here. Only the two about rows are tested, so the
            // profile row, and any other id, opens ProfileActivity.
            Class<?> screen = id == R.id.more_about ? AboutReactionFlashActivity.class
                    : id == R.id.more_about_miledex ? AboutMiledexActivity.class : ProfileActivity.class;
            startActivity(new Intent(getActivity(), screen));
        }
    }
}
