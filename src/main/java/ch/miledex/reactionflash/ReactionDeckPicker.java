/*
 * Dialog-style activity that lists the decks from DataRegistry.getMySets and returns a choice as
 * its result code. Tapping a ReactionSet returns its list index. Tapping a SummaryItem, or
 * launching with the newSet extra, opens a naming dialog. Saving that dialog appends a new empty
 * ReactionSet and returns the index of the last item. Cancelling either the picker or the dialog
 * returns -1. The ListView position is used directly as the registry index, so the adapter must
 * show the registry's items in the same order.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;

import app.drawing.NamedItem;
import app.drawing.ReactionSet;
import app.drawing.DataRegistry;
import app.drawing.SummaryItem;
import app.drawing.NewSetItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class ReactionDeckPicker extends FragmentActivity {
    /**
     * Intent extra key; when it is true, onCreate opens the naming dialog straight away.
     */
    public static final String newSetKey = "newSet";
    private TextView titleView;
    private ListView deckList;
    /**
     * Index into the registry items that finishWithSelection sends back as the result code.
     */
    private int selectedIndex;

    /**
     * NewSetItem rows get their own layout and are disabled. Every other item uses the given row
     * layout, showing its name, and a count only for a ReactionSet.
     */
    public static class DeckAdapter extends ArrayAdapter {
        int layoutResId;
        Context context;
        ArrayList items;

        public DeckAdapter(Context context, int layoutResourceId, ArrayList data) {
            super(context, layoutResourceId, data);
            layoutResId = layoutResourceId;
            this.context = context;
            items = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            // The stored context is cast to Activity to get its inflater, so the adapter must be
            // built with an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            NamedItem item = (NamedItem)items.get(position);

            // A new row is inflated on every call and convertView is not used, so no row inherits
            // views set up for another position.
            if (item instanceof NewSetItem) {
                row = inflater.inflate(R.layout.new_set_collection, parent, false);
            }
            else {
                row = inflater.inflate(layoutResId, parent, false);

                EditText papersText = (EditText)row.findViewById(R.id.paperSubTitle);
                TextView nameText = (TextView)row.findViewById(R.id.text1);
                TextView countText = (TextView)row.findViewById(R.id.countText);

                ImageButton removeButton = (ImageButton)row.findViewById(R.id.removeButton);
                ImageView rightIcon = (ImageView)row.findViewById(R.id.rightIcon);

                // A focusable child inside a list row stops the ListView from getting item clicks,
                // so the remove button is made non-focusable and then hidden.
                removeButton.setFocusable(false);
                removeButton.setFocusableInTouchMode(false);
                removeButton.setClickable(true);
                removeButton.setVisibility(View.GONE);

                papersText.setVisibility(View.INVISIBLE);
                nameText.setVisibility(View.VISIBLE);

                nameText.setText(item.getName());
                // Cleared by default so only ReactionSet rows show a count.
                countText.setText("");

                rightIcon.setVisibility(View.INVISIBLE);

                if (item instanceof SummaryItem) {
                    row.setBackgroundColor(ColorResources.getColor(R.color.common_green_500));
                }
                else
                if (item instanceof ReactionSet) {
                    row.setBackgroundColor(ColorResources.getColor(R.color.common_green_500));
                    countText.setText(String.valueOf(((ReactionSet)item).getCount()));
                }
            }

            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled rows cannot be clicked, so onDeckSelected never receives a NewSetItem
            // position.
            return !(items.get(position) instanceof NewSetItem);
        }

    }
    public void showNewSetDialog() {
        // Declared final so the text watcher and the show listener can reach its buttons, which
        // exist only after show.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        dialog.setTitle("New Set");
        dialog.setCancelable(false);
        dialog.setMessage("Give a name to this set");

        View view = getLayoutInflater().inflate(R.layout.input_dialog, null);
        final EditText nameInput = (EditText)view.findViewById(R.id.input);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                // An empty name disables Save; any text enables it.
                boolean nameIsEmpty = TextUtils.isEmpty(s);
                boolean nameNotEmpty = !nameIsEmpty;

                positiveButton.setFocusableInTouchMode(false);
                negativeButton.setFocusableInTouchMode(false);
                positiveButton.setEnabled(nameNotEmpty);
                positiveButton.setFocusable(nameNotEmpty);
                negativeButton.setFocusable(nameIsEmpty);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                ReactionSet newSet =
                    new ReactionSet(nameInput.getText().toString(), new HashSet<>());
                getDeckRepository().addItem(newSet);
                refreshList();
                // Assumes addItem appends at the end. For example, with 3 existing items the list
                // grows to 4 and index 3 is returned.
                selectedIndex = getDeckRepository().getItems().size() - 1;

                d.dismiss();
                finishWithSelection();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                // Cancelling the naming dialog closes the whole picker with -1, not just the
                // dialog.
                cancelPicker();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface pdialog) {
                // Save starts disabled because the watcher fires only after the text changes.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                nameInput.requestFocus();
            }
        });

        dialog.setView(view);

        // Requests that the soft keyboard is shown along with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Cancels picker and returns -1 as result
     */
    public void cancelPicker() {
        finishWithResult(-1);
    }

    public void finishWithResult(int result) {
        // The result code itself carries the selected index or -1; the empty Intent only carries
        // no data.
        setResult(result, new Intent());
        finish();

        // Called right after finish, so the fade animations apply to this activity's exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public DataRegistry getDeckRepository() {
        return DataRegistry.getMySets();
    }

    public void refreshList() {
        ((ArrayAdapter)deckList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Finish ReactionDeckPicker and signal the selected index
     */
    public void finishWithSelection() {
        finishWithResult(selectedIndex);
    }

    /**
     * Handler for clicking on a deck in the list
     * User might be trying to create a new set, in which case, invoke the sets creation dialog
     * Otherwise finish the activity to return the selected index
     * @param index of deck selected
     */
    public void onDeckSelected(int index) {
        // The list position is used as the registry index, which holds because the adapter was
        // built over getItems.
        NamedItem namedItem = (NamedItem)getDeckRepository().getItems().get(index);

        // Only SummaryItem and ReactionSet are handled; any other item type does nothing.
        if (namedItem instanceof SummaryItem) {
            showNewSetDialog();
            return;
        }
        else
        if (namedItem instanceof ReactionSet) {
            selectedIndex = index;
            finishWithSelection();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.reaction_deck_picker_dialog);

        titleView = (TextView)findViewById(R.id.dlgTitle);

        deckList = (ListView)findViewById(R.id.summary_list);
        deckList.setFastScrollEnabled(true);
        deckList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The adapter gets the registry's item list, which refreshList redraws after a new set is
        // added.
        DeckAdapter adapter = new DeckAdapter(this, R.layout.file, getDeckRepository().getItems());
        deckList.setAdapter(adapter);
        deckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDeckSelected(position);
            }
        });

        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPicker();
            }
        });

        // The library's "New Set..." opens the naming dialog at once.
        if (getIntent().getBooleanExtra(newSetKey, false)) {
            showNewSetDialog();
        }
    }
}
