// Stands in for Fresco's GenericDraweeHierarchy (com.facebook.fresco:drawee): keeps the rounding
// parameters a SimpleDraweeView is given.
package com.facebook.drawee.generic

class GenericDraweeHierarchy {
    private var roundingParams: RoundingParams? = RoundingParams.asCircle()

    fun getRoundingParams(): RoundingParams? = roundingParams

    fun setRoundingParams(params: RoundingParams?) {
        roundingParams = params
    }
}
