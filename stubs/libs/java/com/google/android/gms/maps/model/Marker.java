// Stand-in for Google Maps' Marker: a marker placed on the stand-in GoogleMap, with an id unique
// within its map. No info window is shown.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /** The icon given in the options, or null. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
