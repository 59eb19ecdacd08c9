/*
 * Wraps an integer icon type as a Compose pointer icon. Equality and the hash code depend only on
 * type.
 */
package app.pointer

class PointerIcon internal constructor(val type: Int) : androidx.compose.ui.input.pointer.PointerIcon {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if (other == null || this::class.java != other::class.java) return false

        other as PointerIcon

        return type == other.type
    }

    override fun hashCode(): Int {
        return type
    }

    override fun toString(): String {
        return "AndroidPointerIcon(type=$type)"
    }
}
