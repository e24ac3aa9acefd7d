// Stand-in for the MapLibre Android SDK's CameraUpdate: holds the camera position to apply.
package org.maplibre.android.camera;

public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    /**
     * Takes no map argument, unlike MapLibre's CameraUpdate.getCameraPosition(MapLibreMap).
     */
    public CameraPosition getCameraPosition() {
        return position;
    }
}
