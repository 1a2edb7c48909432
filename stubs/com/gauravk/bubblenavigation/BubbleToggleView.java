package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the bubble navigation library's tab: shows the title it holds and, once given, a
 * badge text after it; a null text hides the badge.
 */
public class BubbleToggleView extends LinearLayout {

    private TextView badge;

    /**
     * No icon or title is built here, unlike the library's tab.
     */
    public BubbleToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeText(String badgeText) {
        if (badge == null) {
            badge = new TextView(getContext());
            addView(badge);
        }
        badge.setText(badgeText);
        badge.setVisibility(badgeText == null ? GONE : VISIBLE);
    }
}
