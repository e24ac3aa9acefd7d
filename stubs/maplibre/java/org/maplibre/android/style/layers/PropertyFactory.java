// Stand-in for the MapLibre Android SDK's PropertyFactory: each call pairs the style-spec property name with
// the value exactly as passed (colour ints stay ints), for Layer.setProperties and read-back.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    private static <T> PropertyValue<T> p(String name, T value) {
        return new PropertyValue<>(name, value);
    }

    public static PropertyValue<String> visibility(String value) { return p("visibility", value); }
    /**
     * The SDK's int overloads of fillColor, lineColor, circleColor and circleStrokeColor turn the
     * colour int into an rgba string and return PropertyValue<String>; these keep the Integer, so
     * getProperty gives back the int.
     */
    public static PropertyValue<Integer> fillColor(int value) { return p("fill-color", value); }
    public static PropertyValue<String> fillColor(String value) { return p("fill-color", value); }
    public static PropertyValue<Expression> fillColor(Expression value) { return p("fill-color", value); }
    public static PropertyValue<Float> fillOpacity(Float value) { return p("fill-opacity", value); }
    public static PropertyValue<Expression> fillOpacity(Expression value) { return p("fill-opacity", value); }
    public static PropertyValue<String> fillOutlineColor(String value) { return p("fill-outline-color", value); }
    public static PropertyValue<String> fillExtrusionColor(String value) { return p("fill-extrusion-color", value); }
    public static PropertyValue<Float> fillExtrusionOpacity(Float value) { return p("fill-extrusion-opacity", value); }
    public static PropertyValue<Expression> fillExtrusionOpacity(Expression value) { return p("fill-extrusion-opacity", value); }
    public static PropertyValue<Expression> fillExtrusionHeight(Expression value) { return p("fill-extrusion-height", value); }
    public static PropertyValue<Expression> fillExtrusionBase(Expression value) { return p("fill-extrusion-base", value); }
    public static PropertyValue<Integer> lineColor(int value) { return p("line-color", value); }
    public static PropertyValue<String> lineColor(String value) { return p("line-color", value); }
    public static PropertyValue<Float> lineWidth(Float value) { return p("line-width", value); }
    public static PropertyValue<Float> lineOpacity(Float value) { return p("line-opacity", value); }
    public static PropertyValue<String> lineCap(String value) { return p("line-cap", value); }
    public static PropertyValue<String> lineJoin(String value) { return p("line-join", value); }
    public static PropertyValue<Expression> heatmapWeight(Expression value) { return p("heatmap-weight", value); }
    public static PropertyValue<Expression> heatmapIntensity(Expression value) { return p("heatmap-intensity", value); }
    public static PropertyValue<Expression> heatmapRadius(Expression value) { return p("heatmap-radius", value); }
    public static PropertyValue<Float> heatmapOpacity(Float value) { return p("heatmap-opacity", value); }
    public static PropertyValue<Expression> heatmapColor(Expression value) { return p("heatmap-color", value); }
    public static PropertyValue<Expression> textField(Expression value) { return p("text-field", value); }
    public static PropertyValue<String[]> textFont(String[] value) { return p("text-font", value); }
    public static PropertyValue<Float> textSize(Float value) { return p("text-size", value); }
    public static PropertyValue<Expression> textSize(Expression value) { return p("text-size", value); }
    public static PropertyValue<String> textColor(String value) { return p("text-color", value); }
    public static PropertyValue<String> textHaloColor(String value) { return p("text-halo-color", value); }
    public static PropertyValue<Float> textHaloWidth(Float value) { return p("text-halo-width", value); }
    public static PropertyValue<Expression> textOpacity(Expression value) { return p("text-opacity", value); }
    public static PropertyValue<String> textAnchor(String value) { return p("text-anchor", value); }
    public static PropertyValue<Boolean> textAllowOverlap(Boolean value) { return p("text-allow-overlap", value); }
    public static PropertyValue<Boolean> textIgnorePlacement(Boolean value) { return p("text-ignore-placement", value); }
    public static PropertyValue<Boolean> textOptional(Boolean value) { return p("text-optional", value); }
    public static PropertyValue<Float> textPadding(Float value) { return p("text-padding", value); }
    public static PropertyValue<String> iconImage(String value) { return p("icon-image", value); }
    public static PropertyValue<Float> iconSize(Float value) { return p("icon-size", value); }
    public static PropertyValue<String> iconAnchor(String value) { return p("icon-anchor", value); }
    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) { return p("icon-allow-overlap", value); }
    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) { return p("icon-ignore-placement", value); }
    public static PropertyValue<Integer> circleColor(int value) { return p("circle-color", value); }
    public static PropertyValue<Float> circleRadius(Float value) { return p("circle-radius", value); }
    public static PropertyValue<Integer> circleStrokeColor(int value) { return p("circle-stroke-color", value); }
    public static PropertyValue<Float> circleStrokeWidth(Float value) { return p("circle-stroke-width", value); }
}
