// Stand-in for the swipe-to-delete list library: an adapter whose rows hold a SwipeLayout.
// Subclasses make a row once (generateView) and fill it for each position (fillValues).
package swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** Id of the SwipeLayout inside the row made for this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Makes a new row view; called only when there is no row to reuse. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Shows the item at position in the row view. */
    public abstract void fillValues(int position, View convertView);

    /**
     * Unlike the library, no open-row tracking; getSwipeLayoutResourceId goes unused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        fillValues(position, view);
        return view;
    }
}
