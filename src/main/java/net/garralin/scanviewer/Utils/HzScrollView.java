package net.garralin.scanviewer.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view holding the covers of one shelf row.
 */
public class HzScrollView extends HorizontalScrollView {

    public HzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
