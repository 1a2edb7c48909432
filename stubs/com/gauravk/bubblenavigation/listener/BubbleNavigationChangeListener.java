package com.gauravk.bubblenavigation.listener;

import android.view.View;

/**
 * Stand-in for the bubble navigation library's listener: told the tapped child and its index.
 */
public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
