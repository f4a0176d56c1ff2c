// Stand-in for the Google Maps renderer (not to be had here): a marker as added to the map.
package com.google.android.gms.maps.model;

public class Marker {
    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
