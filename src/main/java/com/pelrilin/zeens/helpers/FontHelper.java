/*
 * Maps each font style to a bundled asset file and loads each file into a Typeface only once. The
 * loaded Typefaces are kept in a static table keyed by file name. The applyFont overloads set that
 * typeface, and optionally a size in scaled pixels, on a widget, and do nothing when the widget is
 * null. The first load of each file needs ContextManager to already hold a Context.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Hashtable;

public class FontHelper {

    /**
     * Shared by every caller for the life of the process. The capacity of four matches the four
     * style files.
     */
    private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(4);

    public static Typeface zeensFont(ZeensTypeFont typeface) {
        String fileName;

        // Switching on a null enum value throws NullPointerException, so callers must pass a
        // style.
        switch(typeface) {
            case BOLD:
                fileName = "fonts/avenir-next-bold.ttf";
                break;
            case ITALIC:
                fileName = "fonts/avenir-next-italic.ttf";
                break;
            case THIN:
                fileName = "fonts/avenir-next-thin.ttf";
                break;
            // Listed just above REGULAR, so any value not named in the switch falls through to the
            // regular file.
            default:
            case REGULAR:
                fileName = "fonts/avenir-next-regular.ttf";
                break;
        }

        Typeface currentTypeface = sTypeFaces.get(fileName);

        // A file is read from assets only on a cache miss. Later calls for the same style return
        // the same Typeface object.
        if (currentTypeface == null) {
            Context context = ContextManager.getInstance().getContext();
            AssetManager assets = context.getAssets();

            currentTypeface = Typeface.createFromAsset(assets, fileName);

            sTypeFaces.put(fileName, currentTypeface);
        }

        return currentTypeface;
    }

    public static void applyFont(Button button, ZeensTypeFont type) {
        if (button != null) {
            button.setTypeface(zeensFont(type));
        }
    }

    /**
     * The size is an unboxed Float, so a null size throws NullPointerException once the button is
     * known to be non-null.
     */
    public static void applyFont(Button button, ZeensTypeFont type, Float size) {
        if (button != null) {
            button.setTypeface(zeensFont(type));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public static void applyFont(TextView textview, ZeensTypeFont type, Float size) {
        if (textview != null) {
            textview.setTypeface(zeensFont(type));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public static void applyFont(TextView textview, ZeensTypeFont type) {
        if (textview != null) {
            textview.setTypeface(zeensFont(type));
        }
    }

    public static void applyFont(EditText edittext, ZeensTypeFont type, Float size) {
        if (edittext != null) {
            edittext.setTypeface(zeensFont(type));
            edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public static void applyFont(EditText edittext, ZeensTypeFont type) {
        if (edittext != null) {
            edittext.setTypeface(zeensFont(type));
        }
    }

    public static void applyFont(RadioButton btn, ZeensTypeFont type, Float size) {
        if (btn != null) {
            btn.setTypeface(zeensFont(type));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public static void applyFont(RadioButton btn, ZeensTypeFont type) {
        if (btn != null) {
            btn.setTypeface(zeensFont(type));
        }
    }

    // Inner class
    // -----------------------------------------------------------------------------------------------
    public enum ZeensTypeFont {
        REGULAR, BOLD, ITALIC, THIN
    }
}
