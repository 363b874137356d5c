/*
 * Keeps an edit-mode flag and drives optional back and edit buttons whose text and visibility
 * follow that flag and a back title. Subclasses override the empty hooks, such as refreshList and
 * updateControls, to react to state changes. The title, back title and edit flag are saved in the
 * instance-state bundle and read back in onViewStateRestored, which runs before onResume. onResume
 * then relabels the edit button and refreshes controls, so the restored state is shown. Buttons
 * are passed in through setters that attach their click handlers.
 */
package ch.miledex.reactionflash;

import app.ui.NavigationFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class BaseEditFragment extends Fragment {
	private boolean editMode;
	private Button editButton, backButton;
	/**
	 * Defaults until setEditButtonLabels replaces them.
	 */
	private String editLabel = "Edit";
	private String doneLabel = "Done";
	private String title, backTitle;
	
	@Override public void onResume() {
		super.onResume();
		
		updateEditButton();
		updateControls();
	}
	
	/**
	 * These keys must match the ones read in onViewStateRestored.
	 */
	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("title", title);
		savedInstanceState.putString("backTitle", backTitle);
	    savedInstanceState.putBoolean("isEditMode", editMode);
	}
	
	@Override public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
        // The bundle is null on first creation, so the fields keep their current values.
        if (savedInstanceState != null) {
        	title = savedInstanceState.getString("title");
        	backTitle = savedInstanceState.getString("backTitle");
        	editMode = savedInstanceState.getBoolean("isEditMode");
        }
	}
	
	public Button getEditButton() {
		return editButton;
	}

	public void onBackButtonClick() {
		this.getNavigationHelper().refreshTop();
	}
	
	public void onSelectionResult(ArrayList results) {		
	}
	
	public void onFilterReset() {
	}

	public boolean isEditMode() {
		return editMode;
	}

	public MainActivity getMainActivity() {
		// The cast throws ClassCastException if the hosting activity is not a MainActivity.
		return (MainActivity) this.getActivity();
	}
	
	public NavigationFragment getNavigationHelper() {
		return getMainActivity().getCurrentFragment();		
	}
	
	public void refreshList() {
	}
	
	/**
	 * The button must be non-null here: updateBackButton checks for null, but setOnClickListener
	 * is called on it directly.
	 */
	public void setBackButton(Button backButton) {
		this.backButton = backButton;
		updateBackButton();
		
    	this.backButton.setOnClickListener(new View.OnClickListener() {			
			@Override public void onClick(View v) {
				onBackButtonClick();
			}
		});
	}
	
	public void setBackTitle(String backTitle) {
    	this.backTitle = backTitle;
    	updateBackButton();
    }
	
	public void setEditButton(Button editButton) {
		setEditButtonLabels(editButton, "Edit", "Done");
	}
	
	/**
	 * The new labels only show once updateEditButton runs, from onResume or a toggle.
	 */
	public void setEditButtonLabels(Button editButton, String editLabel, String doneLabel) {
		this.editButton = editButton;
		this.editLabel = editLabel;
		this.doneLabel = doneLabel;
		
    	editButton.setOnClickListener(new View.OnClickListener() {			
			@Override public void onClick(View v) {
				toggleEditMode();
			}
		});
	}
    
    public void setTitle(String title) {
    	this.title = title;
    }
	
	public void setActivityMode(ReactionCardFragment.Stage stage) {
		getMainActivity().openCard(stage);		
	}
	
	public String getTitle() {
		return title;
	}
	
	public void clearFilter() {		
	}
	
	public void toggleEditMode() {
    	// The list is refreshed before the button is relabelled, so overriding refreshList sees
    	// the new mode.
    	editMode = !editMode;
    	refreshList();
		updateEditButton();
	}
    
    public void updateBackButton() {
		if (backButton != null) {
			backButton.setText(backTitle);
			// A null back title hides the button with GONE, so it takes no layout space.
			backButton.setVisibility(backTitle != null ? View.VISIBLE : View.GONE);
		}
    }
	
	public void updateEditButton() {
		if (editButton != null) {
			editButton.setText(editMode ? doneLabel : editLabel);
		}
	}
	
	public void updateControls() {
	}

}
