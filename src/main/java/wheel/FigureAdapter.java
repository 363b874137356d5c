/*
 * Serves a fixed list of prebuilt Views to an AdapterView by position and resizes each one to the
 * current slot size when it is requested. The owner sets the width and height, and getView returns
 * the stored View itself rather than a recycled one.
 */
package wheel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a quiz wheel: its items are the option views (FigureViews) built by the wheel's
 * owner, each kept laid out at the slot size.
 */
public class FigureAdapter extends BaseAdapter {
    private final List items;
    private float itemWidth;
    private float itemHeight;

    public FigureAdapter(List items) {
        this.items = items;
    }

    public void setItemWidth(float width) {
        itemWidth = width;
        // Each setter notifies the AdapterView, so it asks for its views again and they are
        // resized.
        notifyDataSetChanged();
    }

    public void setItemHeight(float height) {
        itemHeight = height;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay valid only while the list order is unchanged.
        return position;
    }

    /**
     * The option's own view, measured and laid out again when it differs from the slot size.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = (View) items.get(position);
        // Sizes are cut to whole pixels, e.g. 120.7 becomes 120; while either one is 0, the view
        // is returned as it is.
        int w = (int) itemWidth, h = (int) itemHeight;
        if (w > 0 && h > 0 && (view.getWidth() != w || view.getHeight() != h)) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        return view;
    }
}
