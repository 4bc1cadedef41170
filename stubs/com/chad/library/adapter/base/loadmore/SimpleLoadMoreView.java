// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.loadmore.SimpleLoadMoreView).
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A one-line text row. */
public class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public View createView(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void convert(View view) {
        TextView text = (TextView) view;
        // Fixed English texts; the library's view instead toggles a spinner and separate fail and
        // end views from its layout.
        switch (getLoadMoreStatus()) {
            case STATUS_LOADING:
                text.setText("Loading…");
                break;
            case STATUS_FAIL:
                text.setText("Loading failed, tap to retry");
                break;
            case STATUS_END:
                text.setText("No more data");
                break;
            default:
                text.setText("");
                break;
        }
    }
}
