// Stand-in for the MapLibre Android SDK's Property constants (style-spec values).
package org.maplibre.android.style.layers;

public final class Property {
    private Property() {
    }

    public static final String VISIBLE = "visible";
    public static final String NONE = "none";
    public static final String LINE_CAP_ROUND = "round";
    public static final String LINE_JOIN_ROUND = "round";
    public static final String ICON_ANCHOR_BOTTOM = "bottom";
}
