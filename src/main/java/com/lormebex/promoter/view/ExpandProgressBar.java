/*
 * A horizontal ProgressBar with a maximum of 1000, whose setProgress(float) maps a 0 to 1 fraction
 * onto that scale. For example, one friend of five gives 0.2, then 200, as the test expects.
 */
package com.lormebex.promoter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar whose filled part is the fraction of 1 given to setProgress(float).
 */
public class ExpandProgressBar extends ProgressBar {

    private static final int MAX = 1000;

    public ExpandProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is passed as the default style attribute, so the bar is horizontal
        // whatever the layout XML says.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(MAX);
    }

    public void setProgress(float progress) {
        // Math.round(float) gives an int, so this calls the int overload; for example 0.6 becomes
        // 600.
        setProgress(Math.round(progress * MAX));
    }
}
