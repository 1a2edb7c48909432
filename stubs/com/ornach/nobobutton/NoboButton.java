package com.ornach.nobobutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the NoboButton library, which no registry serves here: a plain button showing its text.
 */
public class NoboButton extends Button {

    /**
     * Ignores the styling attributes the library reads for colors, borders and corners.
     */
    public NoboButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
