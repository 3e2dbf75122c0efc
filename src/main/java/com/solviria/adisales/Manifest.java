package com.solviria.adisales;

/**
 * Holds the custom permission names as string constants, so code can refer to them without
 * repeating the literal text.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Permission Used for the Push Notifications.
         */
        public static final String C2D_MESSAGE = "com.analogdevices.adisales.permission.C2D_MESSAGE";
        /**
         * Permission Used for the Google Maps Library
         */
        public static final String MAPS_RECEIVE = "com.analogdevices.adisales.permission.MAPS_RECEIVE";
    }
}
