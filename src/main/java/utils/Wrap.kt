package utils

/** The value itself: makes a `when` over a sealed type an expression, so every case must be handled. */
fun <T> T.wrap(): T = this
