/*
 * Lets Gson read a Double from a JSON number, a numeric string or null. Null, unparsable strings
 * and other primitives become 0.0, so 12.5 and "12.5" give 12.5, while "abc" gives 0.0.
 */
package com.ixmerix.courier.data.remote

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class FlexibleDoubleAdapter : JsonDeserializer<Double> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Double {
        if (json.isJsonNull) return 0.0
        val primitive = json.asJsonPrimitive
        return when {
            primitive.isNumber -> primitive.asDouble
            primitive.isString -> primitive.asString.toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }
}
