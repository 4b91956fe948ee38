/*
 * Fills a horizontal row with one view per PictureAdapter item and reports each tap with that
 * item's index through OnItemClickListener.
 */
package com.torlevel.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torlevel.assistant.adapter.PictureAdapter;

/**
 * Horizontal strip of screenshots. setAdapter puts one view per adapter item into a horizontal
 * LinearLayout (the single child of this scroll view) and reports taps through
 * {@link OnItemClickListener}.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setAdapter(PictureAdapter adapter) {
        LinearLayout container;
        if (getChildCount() > 0) {
            // An existing first child must be a LinearLayout, or this cast throws
            // ClassCastException.
            container = (LinearLayout) getChildAt(0);
        } else {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Old items are removed first, so calling setAdapter again replaces the row rather than
        // adding to it.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int pos = i;
            // No view is passed for reuse, so the adapter builds each item anew.
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setAdapter still receives
                    // taps.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, pos);
                    }
                }
            });
            container.addView(item);
        }
        // Shows the first item again after a refill.
        scrollTo(0, 0);
    }
}
