/*
 * Image view that sizes itself to a fraction of the width offered by its parent while keeping the
 * drawable's own height-to-width proportion. The fraction, width and height are worked out on the
 * first measure pass and cached in fields, so later passes reuse them even if the offered width
 * changes.
 */
package fr.fendavik.gd.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private double imgWidth = 0;
    private double imgHeight = 0;
    private double ratio = 0;
    private double screenWidth = 0;
    private int width = 0;
    private int height = 0;
    
    public AspectRatioImageView (Context context) { super(context); }
     
    public AspectRatioImageView (Context context, AttributeSet attrs) { super(context, attrs); }

    public AspectRatioImageView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {

        // A drawable must be set before the first measure or getDrawable returns null; a tall
        // image, with height at least twice its width, gets 0.3 of the width and any other image
        // gets 0.75.
        if (imgWidth == 0 || imgHeight == 0 || ratio == 0) {
            imgWidth = getDrawable ().getIntrinsicWidth ();
            imgHeight = getDrawable ().getIntrinsicHeight ();
            
            if (imgHeight/imgWidth < 2)
                ratio = 0.75;
            else
                ratio = 0.3;
        }
        
        if (screenWidth == 0)
            screenWidth = MeasureSpec.getSize (widthMeasureSpec);
        
        if (width == 0 || height == 0) {
            // Example: an offered width of 1000 and a 400x300 drawable give ratio 0.75 because
            // 300/400 is below 2, then width 750 and height 750*300/400 = 562.5, truncated to 562.
            width = Double.valueOf (screenWidth*ratio).intValue ();
            height = Double.valueOf (width*imgHeight/imgWidth).intValue ();
        }
        
        setMeasuredDimension (width, height);
    }
}
