/*
 * Lists the reactions of the ReactionSet returned by getDataSource, using a SimpleCursorAdapter
 * whose binder draws alphabetical section headers, alias text, a tinted thumbnail and, in edit
 * mode, a per-row add or remove button. A filter dialog calls back through onFilterSelected.
 * selectedIds collects the chosen identifiers while editing, and the remove, share and deck-add
 * actions work on it. refreshList re-queries the cursor and redraws rows, so each state change
 * (selection, filter, mode, resume) calls it to make the binder read the current state. Removing
 * and adding to a deck both finish with toggleEditMode, which leaves edit mode and empties the
 * selection.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;

import app.drawing.DataRegistry;
import app.drawing.NamedItem;
import app.drawing.Reaction;
import app.drawing.ReactionFilter;
import app.drawing.ReactionIntentBuilder;
import app.drawing.ReactionSet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class ReactionListFragment extends BaseEditFragment implements FilterDialogFragment.FilterListener {
	protected ListView listView;
	protected TextView titleView, emptyView;
	private View editBar;		
	private Button selectAllButton;
	private  ImageButton actionButton, moreButton;
	/**
	 * Holds identifiers as strings. The binder reads them from the cursor column, and the toggles
	 * use String.valueOf(reaction.identifier), so both must produce the same text.
	 */
	private final Set selectedIds = new HashSet<>();
	private ToggleImageButton filterButton;
	private final int deckPickerRequest = 0;
	
	/**
	 * Loaded in onCreateView. The row at the data source's current position gets currentColor, and
	 * every other row gets defaultColor.
	 */
	int defaultColor, currentColor;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		defaultColor = ColorResources.getColor(R.color.TitleDefault);
		currentColor = ColorResources.getColor(R.color.TitleSelected);
		
		// filterButton, listView and moreButton are used without null checks, so the layout must
		// contain them. titleText, editBar, selectAllButton and actionButton are optional.
		View rootView = inflater.inflate(getLayoutId(), container, false);
		
		titleView = (TextView) rootView.findViewById(R.id.titleText);
		if (titleView != null)
			titleView.setText(getDataSource().getTitle());
		
		emptyView = (TextView) rootView.findViewById(R.id.emptyView);
		
		filterButton = (ToggleImageButton) rootView.findViewById(R.id.filterButton);			
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showFilterDialog();
			}});
		
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setFastScrollEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The adapter starts with no cursor, and refreshList supplies one through changeCursor.
		// Each mapped view is filled by the binder below, which reads columns by ReactionSet
		// constants, so the mapped column names only decide which views get a binder call.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.list_item, null,
				new String[] { "ZNAME", "ZNAME", "ZAKA", "ZIDENTIFIER", "ZIDENTIFIER" },
				new int[] { R.id.titleView, R.id.sectionView, R.id.akaView, R.id.editButton, R.id.thumbView }, 0);

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.titleView) {
					String name = cursor.getString(ReactionSet.NAME_COLUMN);
										
					((TextView)view).setTextColor(cursor.getPosition() == getDataSource().getPosition() ? currentColor : defaultColor);
					((TextView)view).setText(name);
					return true;
				}
				else if (view.getId() == R.id.akaView) {
					String aka = cursor.getString(ReactionSet.AKA_COLUMN);
					
					// An empty alias hides the view, and an alias "x" shows as "(x)".
					if (aka.length() > 0) {
						view.setVisibility(View.VISIBLE);
						((TextView)view).setText("(" + aka + ")");
					}
					else {
						view.setVisibility(View.GONE);	
					}
					
					return true;
				}
				else if (view.getId() == R.id.thumbView) {
					((ImageView)view).setColorFilter(getDataSource().getReaction(cursor.getPosition()).getFilterCode(), PorterDuff.Mode.SRC_IN);
					return true;
				}
				else if (view.getId() == R.id.sectionView) {					
					// Shows a header only on the first row of each letter. For example, with sort
					// names "Aldol", "Arndt" and "Birch", the header 'A' shows on row 0, is hidden
					// on row 1, and 'B' shows on row 2.
					String name = cursor.getString(ReactionSet.SORT_NAME_COLUMN);
					char section = sectionLetter(name);
					boolean first;
					
					if (cursor.isFirst())
						first = true;
					else {
						// Looks at the previous row, then moves back so the cursor stays on the
						// row being bound.
						cursor.moveToPrevious();					
						first = section != sectionLetter(cursor.getString(ReactionSet.SORT_NAME_COLUMN));
						cursor.moveToNext();
					}
					
					if (first) {
						view.setVisibility(View.VISIBLE);
						((TextView)view).setText(String.valueOf(section));
					}
					else
						view.setVisibility(View.GONE);
					
					return true;
				}
				else if (view.getId() == R.id.editButton) {
					ImageButton button = (ImageButton) view;
					
					if (isEditMode()) {
						// Keeping the inner button unfocusable lets the row still receive item
						// clicks, while the button handles its own taps.
						button.setFocusable(false);
						button.setFocusableInTouchMode(false);
						button.setClickable(true);
						button.setVisibility(View.VISIBLE);
						
						final String identifier = cursor.getString(ReactionSet.IDENTIFIER_COLUMN);						
						// toggleSelection calls refreshList, which rebinds this icon with the new
						// state.
						button.setImageResource(selectedIds.contains(identifier) ? R.drawable.list_remove : R.drawable.list_add);
						button.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								toggleSelection(identifier);
							}});
					}
					else
						button.setVisibility(View.GONE);
					
					return true;
				}

				return false;
			}
		});
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView parent, View view, int position,long id) {
				ReactionListFragment.this.onItemClick(position);			
			}
		});
		
		editBar = rootView.findViewById(R.id.editBar);
		
		selectAllButton = (Button) rootView.findViewById(R.id.selectAllButton);
		if (selectAllButton != null)
			selectAllButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					toggleSelectAll();
				}
			});
		
		actionButton = (ImageButton) rootView.findViewById(R.id.actionButton);
		if (actionButton != null)
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					removeSelected();
				}
			});
		
		moreButton = (ImageButton) rootView.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				PopupMenu popup = new PopupMenu(getActivity(), moreButton);
				// setForceShowIcon is available only from API level 29.
				if (Build.VERSION.SDK_INT >= 29)
					popup.setForceShowIcon(true);
				
		        popup.getMenuInflater().inflate(R.menu.mid_menu, popup.getMenu());
		        
		        MenuItem item = popup.getMenu().findItem(R.id.publusButton);
		        item.setVisible(false);
		        
		        final Menu menu = popup.getMenu();
		        for (int idx = 0; idx < menu.size(); idx++) {
		        	Drawable drawable = popup.getMenu().getItem(idx).getIcon();
		        	if (drawable != null) {
		        		// mutate gives this icon its own state, so the tint does not spread to
		        		// other uses of the same drawable.
		        		drawable.mutate();
		        		drawable.setColorFilter(ColorResources.getColor(R.color.TitleDefault), PorterDuff.Mode.SRC_ATOP);
		        	}
		        }
		        
		        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		            @Override public boolean onMenuItemClick(MenuItem item) {		            	
		                if (item.getItemId() == R.id.addButton) {
		                	openDeckPicker();
						}
						else if( item.getItemId() == R.id.shareButton) {
							shareSelected();
						}
						
						// Every menu item is reported as handled, including ones with no branch
						// here.
						return true;
					}
				});
		        
		        popup.show();
			}
		});
		
		return rootView;
	}

	void updateFilterButton() {
		ReactionFilter filter = getDataSource().getFilter();
		boolean active = filter != ReactionFilter.FilterOff;
						
		// The tint comes from the filter, and the selected state marks any filter other than
		// FilterOff.
		filterButton.setBackgroundTintColor(ColorResources.getFilterColor((filter)));
		filterButton.setSelected(active);
	}
	
	public void shareSelected() {
		// Builds a throwaway set from the selected identifiers, so the share intent covers exactly
		// the selection.
		ReactionSet selectedReactions = new ReactionSet("", selectedIds);
		
		startActivity(Intent.createChooser(selectedReactions.createIntent(ReactionIntentBuilder.reactionSetAction), null));
	}

	public void updateEmptyView() {
		if (getDataSource().getCount() == 0) {
			// The text separates a filter with no matches from a set that has no reactions.
			// INVISIBLE keeps the view's layout space.
			emptyView.setText(getDataSource().isFiltered() ? "No Results" : "No Reactions");			
			emptyView.setVisibility(View.VISIBLE);
		}
		else
			emptyView.setVisibility(View.INVISIBLE);
	}

	public void openDeckPicker() {
		Intent intent = new Intent(getMainActivity(), ReactionDeckPicker.class);		
		// Request code 0 is the one that onActivityResult checks for.
		startActivityForResult(intent, 0);
		getActivity().overridePendingTransition(R.anim.fade_in_medium, R.anim.fade_out_medium);
	}

	public void showFilterDialog() {
		FilterDialogFragment dialog = new FilterDialogFragment(getDataSource().getFilter());
		dialog.listener = this;
		dialog.show(getChildFragmentManager(), "FilterDialog");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);

	    // Refreshes only when the fragment is resumed, because onResume refreshes anyway once it
	    // is.
	    if (isResumed())
	    	refreshList();
	}
	
	@Override public void onResume() {
		super.onResume();
		
		refreshList();
	}
	
	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the data source's id under "container" before the base class saves its own keys.
		savedInstanceState.putString("container", getDataSource().getId());
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override public void onSelectionResult(ArrayList results) {
		// The first element is a row position. It is removed from the caller's list in place, and
		// the row is then handled as if tapped.
		int position = (Integer) results.get(0);
		results.remove(0);
		
		onItemClick(position);
		
	}
	
	@Override public void onFilterSelected(ReactionFilter filter) {
		// The filter is set first, so the re-query and the button tint both use it.
		getDataSource().setFilter(filter);
		refreshList();
		updateFilterButton();
	}
	
	static char sectionLetter(String name) {
		// The name must not be empty. "aldol" gives 'A', while a name starting with a digit or a
		// letter outside A–Z gives '#'.
		char ch = Character.toUpperCase(name.charAt(0));
		return ch >= 'A' && ch <= 'Z' ? ch : '#';
	}

	public void refreshList() {
		super.refreshList();
		
		Cursor cursor = getDataSource().queryCursor();
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
		
		// The adapter swaps cursors only when the data source returns a different one, and
		// changeCursor closes the old cursor.
		if (adapter.getCursor() != cursor)
			adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
		
		// updateEditButton (overridden below) also refreshes the title and the filter button.
		scrollToCurrent();
		updateEmptyView();
		updateEditButton();
	}
	
	@Override public void toggleEditMode() {
		super.toggleEditMode();
		
		// The selection is cleared on both entering and leaving edit mode, so each edit session
		// starts empty.
		selectedIds.clear();
		updateControls();
				
		// In edit mode, row children such as the add/remove button can take focus. Otherwise focus
		// is blocked and goes to the rows.
		listView.setDescendantFocusability(isEditMode() ? ListView.FOCUS_AFTER_DESCENDANTS : ListView.FOCUS_BLOCK_DESCENDANTS);
	}
	
	@Override public void updateEditButton() {
		super.updateEditButton();
		
		if (titleView != null)
			titleView.setText(getDataSource().getTitle());
		
		updateFilterButton();
	}
	
	@Override public void updateControls() {
		super.updateControls();
		
		if (editBar != null) {
			// The edit bar stays hidden for an empty data source, even in edit mode.
			editBar.setVisibility(isEditMode() && !getDataSource().isEmpty() ? View.VISIBLE : View.GONE);
		}
		
		if (selectAllButton != null)
			selectAllButton.setText(selectedIds.size() == getDataSource().getCount() ? "Deselect All" : "Select All");
	
		if (moreButton != null)
			moreButton.setVisibility(!selectedIds.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		if (actionButton != null)
			actionButton.setVisibility(!getDataSource().isRemovable() || selectedIds.isEmpty() ? View.INVISIBLE : View.VISIBLE);
	}

	public void toggleSelection(String identifier) {
		if (selectedIds.contains(identifier))
			selectedIds.remove(identifier);
		else
			selectedIds.add(identifier);
		
		refreshList();
		updateControls();
	}

	public void toggleSelectAll() {
		// If every row is selected, clears the selection. Otherwise adds all rows, and identifiers
		// already in the set stay once.
		if (selectedIds.size() == getDataSource().getCount())
			selectedIds.clear();
		else
			for (int idx = 0; idx < getDataSource().getCount(); idx++) {
				Reaction reaction = getDataSource().getReaction(idx);
				selectedIds.add(String.valueOf(reaction.identifier));						
			}
			
		refreshList();
		updateControls();
	}
	
	@Override public void clearFilter() {
		getDataSource().setFilter(ReactionFilter.FilterOff);
		super.onFilterReset();
	}
	
	public void onItemClick(int position) {
		// A tap in edit mode toggles selection. Otherwise it makes this set the current one,
		// stores the position and opens the card view.
		if (isEditMode()) {
			Reaction reaction = getDataSource().getReaction(position);
			toggleSelection(String.valueOf(reaction.identifier));
		}
		else {
			ReactionSet.setCurrent(getDataSource());
			getDataSource().setPosition(position);
			setActivityMode(ReactionCardFragment.Stage.None);
		}
	}
	
	public void removeSelected() {
		// toggleEditMode then leaves edit mode, clears the selection and refreshes the list.
		getDataSource().removeReactions(selectedIds);
		toggleEditMode();
	}
	
	public void scrollToCurrent() {
		final int position = getDataSource().getPosition();
		
		// -1 means there is no current reaction. Scrolling happens only when that row is off
		// screen. It is posted so it runs after layout, and offsets the row by half the list
		// height to place it mid-screen.
		if (position != -1) {
			int lastPosition = listView.getLastVisiblePosition();
			if (position < listView.getFirstVisiblePosition() || position > lastPosition) {
				listView.post(new Runnable() {				
					@Override public void run() {
						listView.setSelectionFromTop(position, listView.getHeight() / 2);						
					}});
			}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0 && resultCode != Activity.RESULT_OK) {
			// the picker's result code is the index of the chosen deck
			NamedItem item = (NamedItem) DataRegistry.getMySets().getItems().get(resultCode);
			if (item instanceof ReactionSet)
				((ReactionSet)item).addReactions(selectedIds);
		}
		
		// Runs for every result, so the fragment leaves edit mode and the selection is cleared.
		toggleEditMode();
	}
	
	/**
	 * Every list, filter and selection operation here reads its set through this method.
	 */
	public ReactionSet getDataSource() {
		return null;
	}
	

	/**
	 * The layout resource inflated in onCreateView.
	 */
	public int getLayoutId() {
		return 0;
	}

}
