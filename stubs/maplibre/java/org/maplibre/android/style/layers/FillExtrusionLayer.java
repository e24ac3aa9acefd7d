// Stand-in for the MapLibre Android SDK's FillExtrusionLayer (see Layer).
package org.maplibre.android.style.layers;

public class FillExtrusionLayer extends Layer {
    public FillExtrusionLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public FillExtrusionLayer withSourceLayer(String name) {
        setSourceLayer(name);
        return this;
    }

    public FillExtrusionLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
