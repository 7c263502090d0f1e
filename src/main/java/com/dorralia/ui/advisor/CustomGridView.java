/*
 * Measures a GridView so that, under a wrap_content height, all of its rows are laid out at full
 * height and none scroll inside the grid.
 */
package com.dorralia.ui.advisor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView:高度为wrap_content时完全展开，以便在ScrollView中显示所有项
 */
public class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a wrap_content height is changed here; a fixed or match_parent height keeps the
        // spec the parent passed in.
        if (this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Shifting MAX_VALUE right by 2 keeps the size inside the 30 bits a MeasureSpec holds
            // for size, since the top two bits hold the mode; AT_MOST with this huge bound lets
            // the grid report the height of every row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
