// Stand-in for the Google Maps renderer (not served by any registry here): map options, of which
// only the start camera matters to the stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMapOptions {
    private CameraPosition camera;

    /**
     * This and the other setters except camera ignore their argument.
     */
    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
