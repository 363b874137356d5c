package ch.miledex.reactionflash;

import app.ui.ColorResources;

import app.drawing.ReactionFilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

/**
 * Single-choice list of all ReactionFilter values; choosing a row reports it to listener and
 * closes the dialog.
 */
public class FilterDialogFragment extends DialogFragment {

    private ReactionFilter selectedFilter;

    public interface FilterListener {
        void onFilterSelected(ReactionFilter element);
    }

    public FilterListener listener;

    public FilterDialogFragment(ReactionFilter filter) {
        selectedFilter = filter;
    }

    /**
     * The fragment manager recreates a shown dialog with this one; the list that showed it, its
     * parent, listens again.
     */
    public FilterDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (listener == null) {
            listener = (FilterListener) getParentFragment();
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_filter_dialog, null);

        ListView listview = (ListView) view.findViewById(R.id.filter_list);
        // Each row shows a colour swatch, hidden for FilterOff, and a radio button checked only
        // for the filter passed into the constructor.
        ArrayAdapter<ReactionFilter> adapter = new ArrayAdapter<ReactionFilter>(getActivity(), R.layout.dialog_filter_item, ReactionFilter.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.dialog_filter_item, null);
                }
                final ImageView image = (ImageView) convertView.findViewById(R.id.image);
                RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.filter_radio);
                ReactionFilter adapterFilter = this.getItem(position);
                image.setVisibility(adapterFilter == ReactionFilter.FilterOff ? View.GONE : View.VISIBLE);
                image.setColorFilter(ColorResources.getFilterColorWithAlpha(adapterFilter, Boolean.FALSE));
                radioButton.setText(adapterFilter.getLabel());
                radioButton.setChecked(adapterFilter == selectedFilter);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set when the dialog is shown or recreated.
                        listener.onFilterSelected(adapterFilter);
                        getDialog().dismiss();
                    }
                });
                return convertView;
            }
        };
        listview.setAdapter(adapter);
        builder.setView(view)
                .setTitle("Filter")
                // Add action buttons
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        getDialog().cancel();
                    }
                });
        return builder.create();
    }
}
