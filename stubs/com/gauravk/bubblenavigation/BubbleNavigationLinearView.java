package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

/**
 * Stand-in for the bubble navigation library's bar, which no registry serves here: a row of
 * BubbleToggleView children that tells its listener which child was tapped.
 */
public class BubbleNavigationLinearView extends LinearLayout {

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            int position = i;
            // Only forwards the tap, unlike the library's bar, which also switches the tapped tab
            // to its active state.
            getChildAt(i).setOnClickListener(view -> listener.onNavigationChanged(view, position));
        }
    }
}
