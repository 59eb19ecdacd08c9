package app.hostmenu

import android.util.SparseArray

/** The values of the array in key order. */
fun <T> SparseArray<T>.valuesIterable(): Iterable<T> = (0 until size()).map { valueAt(it) }
