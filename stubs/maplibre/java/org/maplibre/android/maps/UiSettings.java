// Stand-in for the MapLibre Android SDK's UiSettings: plain flags, no gestures or widgets behind them.
package org.maplibre.android.maps;

public final class UiSettings {
    private boolean compass = true;
    private boolean logo = true;
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean rotateGestures = true;
    private boolean tiltGestures = true;
    private boolean doubleTapGestures = true;
    private boolean quickZoomGestures = true;

    void copyFrom(UiSettings o) {
        compass = o.compass;
        logo = o.logo;
        zoomGestures = o.zoomGestures;
        scrollGestures = o.scrollGestures;
        rotateGestures = o.rotateGestures;
        tiltGestures = o.tiltGestures;
        doubleTapGestures = o.doubleTapGestures;
        quickZoomGestures = o.quickZoomGestures;
    }

    public boolean isCompassEnabled() { return compass; }

    public void setCompassEnabled(boolean on) { compass = on; }

    public boolean isLogoEnabled() { return logo; }

    public void setLogoEnabled(boolean on) { logo = on; }

    public boolean isZoomGesturesEnabled() { return zoomGestures; }

    public void setZoomGesturesEnabled(boolean on) { zoomGestures = on; }

    public boolean isScrollGesturesEnabled() { return scrollGestures; }

    public void setScrollGesturesEnabled(boolean on) { scrollGestures = on; }

    public boolean isRotateGesturesEnabled() { return rotateGestures; }

    public void setRotateGesturesEnabled(boolean on) { rotateGestures = on; }

    public boolean isTiltGesturesEnabled() { return tiltGestures; }

    public void setTiltGesturesEnabled(boolean on) { tiltGestures = on; }

    public boolean isDoubleTapGesturesEnabled() { return doubleTapGestures; }

    public void setDoubleTapGesturesEnabled(boolean on) { doubleTapGestures = on; }

    public boolean isQuickZoomGesturesEnabled() { return quickZoomGestures; }

    public void setQuickZoomGesturesEnabled(boolean on) { quickZoomGestures = on; }
}
