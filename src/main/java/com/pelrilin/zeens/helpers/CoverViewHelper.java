/*
 * Scales a Size to a target width or height while keeping its aspect ratio. It also reads the
 * default display's size as a Size, using the context held in ContextManager.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.pelrilin.zeens.utils.Size;

public class CoverViewHelper {
    /**
     * Multiplies the height by newWidth/width and rounds up. Example: a 300x200 source at width
     * 100 gives factor 0.333 and height 66.67, returned as 67.
     */
    public static int calculateFitImageHeightForWidth(Size source, float newWidth)
    {
        float multiplicator = newWidth / source.width;
        float newHeight = multiplicator * source.height;
        return (int)Math.ceil(newHeight);
    }

    public static int calculateFitImageWidthForHeight(Size source, float newHeight)
    {
        float multiplicator = newHeight / source.height;
        float newWidth = multiplicator * source.width;
        return (int)Math.ceil(newWidth);

    }

    /**
     * Same API-level split as BitmapHelper.displaySize, but the context comes from ContextManager,
     * which throws if none is set.
     */
    public static Size displaySize(){

        Size outSize = new Size();
        Point screenSize = new Point();
        Display display = ((WindowManager) ContextManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            outSize.setWidth(display.getWidth());
            outSize.setHeight(display.getHeight());
        } else {
            display.getSize(screenSize);
            outSize.setWidth(screenSize.x);
            outSize.setHeight(screenSize.y);
        }
        return outSize;
    }

}
