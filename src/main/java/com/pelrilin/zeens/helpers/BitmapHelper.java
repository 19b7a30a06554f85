/*
 * Image sizing utilities. A two-pass byte-array decode first reads only the bounds, then picks a
 * power-of-two sample size and decodes a reduced RGB_565 bitmap. Screen-size helpers size the grid
 * cells for publication covers from the display width and the aspect ratio of a placeholder
 * drawable.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.pelrilin.zeens.R;

public class BitmapHelper {

    /**
     * Doubles inSampleSize while both halved dimensions divided by it still exceed the request.
     * Example: a 2000x1500 source with a 400x300 request halves to 1000x750; 1000>400 and 750>300
     * gives 2, then 500>400 and 375>300 gives 4, then 187 is not above 300, so 4 is returned.
     * Returns 1 when the image already fits both limits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth){

            final int heightRatio = height /2;
            final int widthRatio = width /2;

            while((heightRatio/inSampleSize) > reqHeight && (widthRatio/inSampleSize) > reqWidth){
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromByte(byte[] bytesData, int reqWidth, int reqHeight) {

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, which
            // calculateInSampleSize reads.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytesData, 0, bytesData.length, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inScaled = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and keeps no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(bytesData, 0, bytesData.length, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Returns options that carry only the encoded image's bounds; no bitmap is produced.
     */
    public static BitmapFactory.Options inJustDecodeBounds(byte[] bytesData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytesData, 0, bytesData.length, options);
        return options;
    }

    public static Point displaySize(Context context){
        Point outSize = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display.getSize does not exist below HONEYCOMB_MR2, so the older getWidth and getHeight
        // are used there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            outSize.x = display.getWidth();
            outSize.y = display.getHeight();
        } else {
            display.getSize(outSize);
        }
        return outSize;
    }

    /**
     * Width is the display width split evenly by columnNumber, and height keeps the placeholder
     * drawable's aspect ratio. Example: a 1080 px display with 3 columns gives 360; a 200x300
     * drawable then gives 360*300/200 = 540. Needs a context in ContextManager, and columnNumber
     * must not be 0.
     */
    public static Point sizeForPublicationItemsWithNumberOfColumns(int columnNumber) {
        Point outSize = new Point();
        ContextManager contextManager = ContextManager.getInstance();
        Context context = contextManager.getContext();
        Point displaySize = BitmapHelper.displaySize(context);
        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.img_visuel_indispo);
        outSize.x = displaySize.x / columnNumber;
        outSize.y = ((outSize.x * defaultDrawable.getMinimumHeight()) / defaultDrawable.getMinimumWidth());
        return outSize;
    }

    /**
     * Counts the rows that fit the display height, plus one for a partly shown row, times the
     * columns. Example: 1920 px height and 540 px items gives 3 + 1 = 4 rows, so 12 items for 3
     * columns.
     */
    public static int numberOfVisibleItemsForSizeAndColumns(Context context, Point size, int columns) {
        Point displaySize = BitmapHelper.displaySize(context);
        return (displaySize.y / size.y + 1) * columns;
    }


}
