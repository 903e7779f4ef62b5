/*
 * A LinearLayout subclass with no behaviour of its own; its one constructor passes all four
 * arguments to the superclass.
 */
package com.talvatia.sxzjy.comparent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandLabel extends LinearLayout {

    public ExpandLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
