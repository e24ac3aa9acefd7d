// Stand-in for the MapLibre Android SDK's Expression: an operator and its arguments, kept as data and
// printed as style-spec JSON by toString(); nothing evaluates it.
package org.maplibre.android.style.expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public String getOperator() { return operator; }

    public List<Object> getArguments() { return Arrays.asList(arguments); }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) {
            super(operator, arguments);
        }
    }

    public static class Stop {
        final Object input;
        final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }

    public static Expression literal(Object value) { return new Expression("literal", value); }

    /**
     * The key is kept as a raw String argument, so toString prints ["get", "key"]; the SDK's get
     * first wraps the key in a literal expression.
     */
    public static Expression get(String key) { return new Expression("get", key); }

    public static Expression zoom() { return new Expression("zoom"); }

    public static Expression heatmapDensity() { return new Expression("heatmap-density"); }

    public static Interpolator linear() { return new Interpolator("linear"); }

    public static Stop stop(Object input, Object output) { return new Stop(input, output); }

    public static Expression interpolate(Interpolator interpolation, Expression input, Stop... stops) {
        List<Object> args = new ArrayList<>(Arrays.asList(interpolation, input));
        for (Stop s : stops) {
            args.add(s.input);
            args.add(s.output);
        }
        return new Expression("interpolate", args.toArray());
    }

    public static Expression rgb(Number red, Number green, Number blue) { return new Expression("rgb", red, green, blue); }

    public static Expression rgba(Number red, Number green, Number blue, Number alpha) {
        return new Expression("rgba", red, green, blue, alpha);
    }

    public static Expression any(Expression... inputs) { return new Expression("any", (Object[]) inputs); }

    public static Expression eq(Expression a, Expression b) { return new Expression("==", a, b); }

    public static Expression lt(Expression a, Expression b) { return new Expression("<", a, b); }

    public static Expression switchCase(Expression... inputs) { return new Expression("case", (Object[]) inputs); }

    public static Expression coalesce(Expression... inputs) { return new Expression("coalesce", (Object[]) inputs); }

    public static Expression toNumber(Expression input) { return new Expression("to-number", input); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[\"").append(operator).append('"');
        for (Object a : arguments) {
            sb.append(", ").append(a instanceof String ? "\"" + a + "\"" : String.valueOf(a));
        }
        return sb.append(']').toString();
    }
}
