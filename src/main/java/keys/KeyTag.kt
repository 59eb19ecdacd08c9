package keys

/** What a key view of a key popup stands for: its position in the popup and its label. */
data class KeyTag(val position: Int, val label: String)
