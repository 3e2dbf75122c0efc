package com.solviria.adisales.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A utility to change default fonts
 */

public class TypefaceUtil {
    public static void overrideFontFamily(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        // This call is outside any try block, so a missing or unreadable asset throws out of this
        // method.
        Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Map<String,Typeface> newMap = new HashMap<String,Typeface>();
            // On API 21 and above, the static family map is replaced with a copy in which the given
            // family name, such as "serif", resolves to the custom font.
            try {
                final Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                newMap.putAll((Map<String,Typeface>) staticField.get(null));
                newMap.put(defaultFontNameToOverride, customFontTypeface);
                staticField.set(null, newMap);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // If the reflection fails, the error is only printed and the system fonts stay
                // unchanged.
                e.printStackTrace();
            }
        } else {
            try {
                // Below API 21, this sets the static Typeface field with the given name, such as
                // "SERIF" or "DEFAULT".
                Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
                defaultFontTypefaceField.setAccessible(true);
                defaultFontTypefaceField.set(null, customFontTypeface);
            } catch (Exception e) {
                Log.e(TypefaceUtil.class.getSimpleName(), "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
            }
        }
    }

    /**
     * Unlike overrideFontFamily, this uses the named-field path on every API level. Asset loading
     * happens inside the try, so any failure is logged and never thrown.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e(TypefaceUtil.class.getSimpleName(), "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
        }
    }
}
