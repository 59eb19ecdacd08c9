package app.collections

/** Index arithmetic of a trie whose nodes hold 32 slots. */
object TrieUtils {

    /** The 5-bit slot number of [index] at the level [shift] bits up. */
    fun indexSegment(index: Int, shift: Int): Int = (index shr shift) and 31
}
