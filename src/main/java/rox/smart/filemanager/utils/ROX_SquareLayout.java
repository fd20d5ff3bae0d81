/*
 * A RelativeLayout that always measures square, with its height following the width the parent
 * offers.
 */
package rox.smart.filemanager.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ROX_SquareLayout extends RelativeLayout
{
    public ROX_SquareLayout(Context context) {
        super(context);
    }

    public ROX_SquareLayout(Context context,
                  AttributeSet attrs) {
        super(context, attrs);
    }

    public ROX_SquareLayout(Context context,
                  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * RelativeLayout has this four-argument constructor only from API level 21.
     */
    public ROX_SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parent's height spec is discarded, so an exact width of 300 px yields a 300 by 300
     * layout whatever height is offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec)
    {
        // Width spec is used for both dimensions to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }



}
