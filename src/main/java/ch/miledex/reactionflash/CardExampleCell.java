/*
 * List row for one example: binds the ItemLink's texts, makes the link text clickable only when a
 * URL is present, and alternates the background color by baseIndex parity. The figure loads
 * lazily: each bind clears the figure, cancels any pending or running load, and after 100 ms
 * starts a FigureLoadTask on AsyncTask's serial executor. The task resolves the ItemLink off the
 * UI thread and hands the Drawing to applyFigure, which also attaches the figure delegate only
 * when a figure exists.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;
import app.ui.FigureDelegate;

import app.drawing.Drawing;
import app.drawing.ItemLink;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CardExampleCell extends RelativeLayout {

    public TextView titleView;
    public TextView subtitleView;
    public TextView infoView;
    public TextView linkView;
    public FigureView figureView;
    /**
     * The click listener reads this field at click time, so it always opens the URL of the most
     * recently bound example.
     */
    private String linkUrl;
    private FigureDelegate figureDelegate;
    private CardExampleCell.FigureLoadTask loadTask;
    /**
     * Created on the constructing thread, normally the UI thread, so delayed loads start there.
     */
    private final Handler handler = new Handler();
    /**
     * Kept so a rebind can remove a load that has not started yet.
     */
    private Runnable pendingLoad;

    public CardExampleCell(Context context, AttributeSet att) {
        this(context,att,0);
    }

    public CardExampleCell(Context context, AttributeSet att, int defaultStyle) {
        super(context,att,defaultStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_example_cell,this,true);
        bindViews();
    }

    public static CardExampleCell create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent supplies layout params but the row is not attached to it; the layout's root
        // must be a CardExampleCell or the cast throws.
        return (CardExampleCell) inflater.inflate(R.layout.card_example_list_cell,parent,false);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.example_title);
        subtitleView = (TextView) findViewById(R.id.example_subtitle);
        infoView = (TextView) findViewById(R.id.example_info);
        linkView = (TextView) findViewById(R.id.example_link_name);
        figureView = (FigureView) this.findViewById(R.id.example_figure);
    }

    public void applyFigure(Drawing drawing) {
        figureView.setFigure(drawing);
        figureView.postInvalidate();
        // The delegate is only set when a figure exists, so an empty figure view has none.
        figureView.setDelegate(drawing != null ? figureDelegate : null);
    }

    public void setExample(ItemLink example) {

        titleView.setText(example.tag);
        subtitleView.setText(example.title);
        infoView.setText(example.note);
        linkView.setText(example.subtitle);

        // Clear the figure view while it loads in the background; the figure
        // is applied when the load finishes.
        figureView.setDelegate(null);
        figureView.setFigure(null);
        figureView.invalidate();

        linkUrl = example.summary;
        // A null or empty summary leaves the link in the plain text color with no click handler.
        if (linkUrl != null && linkUrl.length() > 0)
        {
            linkView.setTextColor(ColorResources.getColor(R.color.example_link));
            linkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReactionFlashApplication.getInstance().openUrl(linkUrl);
                }
            });
        } else {
            linkView.setTextColor(getContext().getColor(R.color.miscellaneous_text_color));
            linkView.setOnClickListener(null);
        }

        // Even baseIndex uses color_b and odd uses color_c: 4 gives b, 7 gives c, and -3 gives c
        // because -3 % 2 is -1.
        int bg = (example.baseIndex % 2 == 0) ? R.color.card_example_cell_color_b :  R.color.card_example_cell_color_c;
        setBackgroundColor(ColorResources.getColor(bg));

        if (loadTask != null) {
            // Cancelling makes the task call onCancelled instead of onPostExecute, so a stale
            // figure is never applied to a reused cell.
            loadTask.cancel(true);
            loadTask = null;
        }

        if (pendingLoad != null) {
            handler.removeCallbacks(pendingLoad);
        }

        pendingLoad = new Runnable() {
            @Override
            public void run() {
                loadTask = new FigureLoadTask();
                // SERIAL_EXECUTOR runs loads one at a time across all cells, in the order they
                // start.
                loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,example);
            }
        };

        // The 100 ms delay means a cell rebound several times in quick succession, as when
        // scrolling, only starts a load for its last example.
        handler.postDelayed(pendingLoad,100);
    }

    private class FigureLoadTask extends AsyncTask<ItemLink,Object,Drawing> {
        @Override
        protected Drawing doInBackground(ItemLink... items) {
            return loadFigure(items);
        }

        @Override
        protected void onCancelled() {
            // A cancelled load clears the figure and its delegate rather than leaving a partial
            // state.
            CardExampleCell.this.applyFigure(null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Drawing drawing) {
            deliverFigure(drawing);
        }

        protected Drawing loadFigure(ItemLink... items) {
            // Only the first argument is used; setExample always passes exactly one.
            return items[0].resolve();
        }

        protected void deliverFigure(Drawing drawing) {
            applyFigure(drawing);
            // Clearing the field afterwards stops a later setExample from cancelling a task that
            // has already finished.
            loadTask = null;
        }
    }

    public void setFigureViewDelegate(FigureDelegate figureDelegate) {
        this.figureDelegate = figureDelegate;
    }
}
