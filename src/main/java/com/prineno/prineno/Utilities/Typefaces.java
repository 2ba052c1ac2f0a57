package com.prineno.prineno.Utilities;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Class used to access application font files.
 *
 */
public class Typefaces {
    private static Typefaces typefaces;
    /**
     * All instances share this static field, so every instance reads fonts through the context
     * from the latest getInstance call.
     */
    private static Context context;

    /**
     * Constructor used to initialize the static Context.
     * @param context   needed to access app files (assets, resources, etc.)
     */
    private Typefaces(Context context){
        Typefaces.context = context;
    }

    /**
     * Gets an instance of Typefaces; the instance is not cached,
     * so each call creates a new one and replaces the static Context.
     * @param context   needed to access app files (assets, resources, etc.)
     * @return          instance of Typefaces
     */
    public static Typefaces getInstance(Context context) {
        if (typefaces == null) {
            return new Typefaces(context);
        } else {
            return typefaces;
        }
    }

    /**
     * Creates the Roboto Light typeface.
     * @return  typeface set to Roboto Light
     */
    public Typeface setLight() {
        // Each call reads the asset again and returns a new Typeface, with no caching between
        // calls. Typeface.createFromAsset throws a RuntimeException when the file is missing from
        // assets/fonts.
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Light.ttf");
    }

    /**
     * Creates the Roboto Regular typeface.
     * @return  typeface set to Roboto Regular
     */
    public Typeface setRegular() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
    }

    /**
     * Creates the Roboto Bold typeface.
     * @return  typeface set to Roboto Bold
     */
    public Typeface setBold() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Bold.ttf");
    }

    /**
     * Creates the Roboto Italic typeface.
     * @return  typeface set to Roboto Italic
     */
    public Typeface setItalic() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Italic.ttf");
    }

    /**
     *  Creates the Roboto Thin typeface.
     *  @return  typeface set to Roboto Thin
     */
    public Typeface setThin() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Thin.ttf");
    }
}
