// Stands in for Fresco's RoundingParams (com.facebook.fresco:drawee): the circle rounding and its
// border colour.
package com.facebook.drawee.generic

class RoundingParams {
    var roundAsCircle = false
        private set
    var borderColor = 0
        private set

    fun setBorderColor(color: Int): RoundingParams = apply { borderColor = color }

    companion object {
        @JvmStatic
        fun asCircle(): RoundingParams = RoundingParams().apply { roundAsCircle = true }
    }
}
