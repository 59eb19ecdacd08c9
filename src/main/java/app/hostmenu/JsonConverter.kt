/*
 * Converts between kotlinx.serialization JsonElement trees and plain Kotlin values such as maps,
 * lists, strings, numbers and booleans. The two public entry points recurse through the private
 * unwrapJson and wrapValue. wrapCollection, wrapMap and wrapArray send each element back into
 * wrapValue. The object holds no state.
 */
package app.hostmenu

import app.errors.ConversionException

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object JsonConverter {
    fun fromJson(element: JsonElement): Any? =
        unwrapJson(element)

    fun toJsonElement(value: Any?): JsonElement =
        wrapValue(value)

    /**
     * Objects become maps and arrays become lists, with nested elements unwrapped the same way, so
     * a whole tree is converted in one call.
     */
    private fun unwrapJson(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonPrimitive -> unwrapPrimitive(element)
        is JsonObject -> element.entries.associate { it.key to unwrapJson(it.value) }
        is JsonArray -> element.map { unwrapJson(it) }
    }

    private fun unwrapPrimitive(primitive: JsonPrimitive): Any? {
        val content = primitive.content
        // Quoted JSON strings are returned unchanged, so the string "true" stays a String and is
        // not turned into a Boolean.
        if (primitive.isString) return content

        // Checks run in order and the first match wins, so the narrowest number type is chosen: 5
        // gives Int, 3000000000 overflows Int and gives Long, and 1.5 gives Double.
        return when {
            content.equals("null", ignoreCase = true) -> null
            content.equals("true", ignoreCase = true) -> true
            content.equals("false", ignoreCase = true) -> false
            content.toIntOrNull() != null -> content.toInt()
            content.toLongOrNull() != null -> content.toLong()
            content.toDoubleOrNull() != null -> content.toDouble()
            else -> throw ConversionException("Unknown value: $content")
        }
    }

    /**
     * Map is checked before Collection, and the primitive arrays are checked before Array<*>. Each
     * primitive array is wrapped through asList. Enums and chars are written by toString, and other
     * types throw IllegalStateException.
     */
    private fun wrapValue(any: Any?): JsonElement = when (any) {
        null -> JsonNull
        is Map<*, *> -> wrapMap(any)
        is Collection<*> -> wrapCollection(any)
        is ByteArray -> wrapCollection(any.asList())
        is CharArray -> wrapCollection(any.asList())
        is ShortArray -> wrapCollection(any.asList())
        is IntArray -> wrapCollection(any.asList())
        is LongArray -> wrapCollection(any.asList())
        is FloatArray -> wrapCollection(any.asList())
        is DoubleArray -> wrapCollection(any.asList())
        is BooleanArray -> wrapCollection(any.asList())
        is Array<*> -> wrapArray(any)
        is Boolean -> JsonPrimitive(any)
        is Number -> JsonPrimitive(any)
        is String -> JsonPrimitive(any)
        is Char -> JsonPrimitive(any.toString())
        is Enum<*> -> JsonPrimitive(any.toString())
        else -> error("Can't serialize unknown type: $any")
    }

    fun wrapCollection(collection: Collection<*>): JsonElement =
        JsonArray(collection.map { wrapValue(it) })

    /**
     * Each key is cast to String, so a map with any non-String key throws ClassCastException.
     */
    fun wrapMap(value: Map<*, *>): JsonElement =
        JsonObject(value.entries.associate { (it.key as String) to wrapValue(it.value) })

    fun wrapArray(value: Array<*>): JsonElement =
        JsonArray(value.map { wrapValue(it) })
}
