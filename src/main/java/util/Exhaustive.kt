package util

/**
 * Turns a `when` used as a statement into an expression, so the compiler checks that every
 * branch of a sealed type is covered.
 */
val <T> T.exhaustive: T
    get() = this
