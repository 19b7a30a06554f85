/*
 * Bitmap helpers: one encodes a bitmap as Base64 text of its PNG bytes. The other loads a photo
 * from a file path at reduced size and turns it upright, using orientation read from a content
 * provider or from the file's EXIF data.
 */
package com.pelrilin.zeens.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * PNG is lossless, so the quality argument 100 has no effect on the bytes produced.
     */
    public static String imageBase64EncodedString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();

        return Base64.encode(byteArray);
    }

    /**
     * photoPath supplies the pixels and imageUri only the rotation, so both must name the same
     * image. If the file cannot be decoded, decodeFile returns null and the getWidth call throws.
     */
    public static Bitmap compressBitmapFromPath(Context context, String photoPath, Uri imageUri) {
        BitmapFactory.Options bOptions = new BitmapFactory.Options();

        bOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bOptions);

        int outHeight = bOptions.outHeight;
        int outWidth = bOptions.outWidth;

        int halfHeight = outHeight / 2;
        int halfWidth = outWidth / 2;

        int limit = 1000;
        int inSampleSize = 1;
        // The break makes this loop run at most once; it only decides whether downscaling is
        // tried. Example 4000x3000: the halves 2000 and 1500 pass at 1, but at 2 they are 1000 and
        // 750, so inSampleSize stops at 2 and the decode is about 2000x1500. A 1500x1200 image
        // keeps 1 because its halves are already below 1000.
        while (outHeight > limit || outWidth > limit) {
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width at or above the limit.
            while ((halfHeight / inSampleSize) >= limit
                    && (halfWidth / inSampleSize) >= limit) {
                inSampleSize = inSampleSize * 2;
            }
            break;
        }

        bOptions.inSampleSize = inSampleSize;
        bOptions.inJustDecodeBounds = false;

        Matrix matrix = new Matrix();

        float degree = rotationForImage(context, imageUri);
        if (degree != 0) {
            matrix.preRotate(degree);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bOptions);

        // With filter true, pixels are smoothed when the matrix rotates the image.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    /**
     * Content URIs read the orientation column and return 0 for an empty cursor. File URIs map the
     * EXIF Orientation tag to degrees and give 0 when it cannot be read. Any other scheme gives 0.
     */
    public static float rotationForImage(Context context, Uri imageUri) {
        if (imageUri.getScheme().equals("content")) {
            String[] projection = {"orientation"};
            Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getInt(0);
            } finally {
                cursor.close();
            }
        } else if (imageUri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                int rotation = (int) exifOrientationToDegrees(exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL));
                return rotation;
            } catch (IOException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Only the three pure rotation codes map to degrees; normal, mirrored and transposed
     * orientations all give 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
