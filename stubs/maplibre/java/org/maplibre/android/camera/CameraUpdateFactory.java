// Stand-in for the MapLibre Android SDK's CameraUpdateFactory.
package org.maplibre.android.camera;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
