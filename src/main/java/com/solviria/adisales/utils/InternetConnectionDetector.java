package com.solviria.adisales.utils;

import android.content.Context;

/**
 * Connection helper that AdiBaseFragment creates on the application context. No screen asks it
 * for the connection state yet, so it holds nothing.
 */
public class InternetConnectionDetector {

    public InternetConnectionDetector(Context context) {
    }
}
