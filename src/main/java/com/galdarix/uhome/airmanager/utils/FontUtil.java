/*
 * Loads font files from the fonts asset folder of the com.galdarix.uhome.airmanager package into
 * four static Typeface fields and applies them to views. initlobbyFontsRes fills the fields by
 * file name. The changeFonts overloads walk a ViewGroup depth first and pass each non-group child
 * to the View overload. The one-argument forms and getDinBoldTypeface load fonts on first use when
 * their field is null, so callers need no separate setup call.
 */
package com.galdarix.uhome.airmanager.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtil {
    public static Typeface mTypefaceBlack;
    public static Typeface mTypefaceBold;
    public static Typeface mTypefaceLight;
    public static Typeface mTypefaceMedium;

    public static void initlobbyFontsRes(Context context) {
        try {
            // A missing package or unreadable asset folder throws here, and the catch only prints
            // the trace, so every field keeps its earlier value, which is null on first use.
            Context haierlobbyContext = context.createPackageContext("com.galdarix.uhome.airmanager", Context.CONTEXT_IGNORE_SECURITY);
            String[] TypefaceNameStr = haierlobbyContext.getResources().getAssets().list("fonts");
            for (int i = 0; i < TypefaceNameStr.length; i++) {
                final String tfName = TypefaceNameStr[i];
                // For example, an asset named DIN-Bold.otf is opened as fonts/DIN-Bold.otf and
                // stored in mTypefaceBold; a file with any other name is loaded and then dropped.
                Typeface tf = Typeface.createFromAsset(haierlobbyContext.getAssets(), "fonts/" + tfName);
                Log.i("FontUtil", TypefaceNameStr[i] + " :  " + tf.isBold() + " , " + tf.isItalic() + " :  " + tf);
                if (tf != null && "DIN-Black.otf".equals(tfName)) {
                    mTypefaceBlack = tf;
                } else if (tf != null && "DIN-Bold.otf".equals(tfName)) {
                    mTypefaceBold = tf;
                } else if (tf != null && "DIN-Light.otf".equals(tfName)) {
                    mTypefaceLight = tf;
                } else if (tf != null && "DIN-Medium.otf".equals(tfName)) {
                    mTypefaceMedium = tf;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the fonts first if mTypefaceBlack is not set yet, then passes its value, which is
     * still null if loading fails.
     */
    public static void changeFonts(View view) {
        // Only mTypefaceBlack is checked, so without a DIN-Black.otf asset every call reloads the
        // whole folder.
        if (mTypefaceBlack == null) {
            initlobbyFontsRes(view.getContext());
        }
        changeFonts(view, mTypefaceBlack);
    }

    public static void changeFonts(View view, Typeface mTypeface) {
        if (mTypeface == null) {
            initlobbyFontsRes(view.getContext());
            if (mTypeface == null) {
                return;
            }
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(mTypeface);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(mTypeface);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(mTypeface);
        }
    }

    public static void changeFonts(ViewGroup root) {
        if (mTypefaceBlack == null) {
            initlobbyFontsRes(root.getContext());
        }
        changeFonts(root, mTypefaceBlack);
    }

    public static void changeFonts(ViewGroup root, Typeface mTypeface) {
        // Recursion follows nested ViewGroups to any depth, passing each leaf view under root the
        // same typeface.
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (view instanceof ViewGroup) {
                changeFonts((ViewGroup) view, mTypeface);
            } else {
                changeFonts(view, mTypeface);
            }
        }
    }

    /**
     * This returns null when no DIN-Bold.otf could be loaded.
     */
    public static Typeface getDinBoldTypeface(Context context) {
        if (mTypefaceBold == null) {
            initlobbyFontsRes(context);
        }
        return mTypefaceBold;
    }
}
