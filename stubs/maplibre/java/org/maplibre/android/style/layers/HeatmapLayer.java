// Stand-in for the MapLibre Android SDK's HeatmapLayer (see Layer).
package org.maplibre.android.style.layers;

public class HeatmapLayer extends Layer {
    public HeatmapLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public HeatmapLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
