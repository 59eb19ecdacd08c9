package listeners

import suggestions.NsdSuggestion

/** Told which found service the user picked. */
fun interface SuggestionListener {
    fun onSuggestionSelected(suggestion: NsdSuggestion)
}
