// Stand-in for the Google Maps renderer (not to be had here).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        // Drops the position, which Google Maps' MarkerOptions keeps.
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
