/*
 * Lowercases the row text once, then for each non-empty word walks its occurrences in that copy.
 * Each match's range gets a bold span on the original builder, which is returned with the spans
 * added.
 */
package hostmenu;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Locale;

/**
 * Marks in bold every case-insensitive occurrence of the search words in a list row's text.
 */
public final class SearchHighlighter {
    private SearchHighlighter() {
    }

    public static SpannableStringBuilder highlight(String[] words, SpannableStringBuilder text) {
        String lower = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            String needle = word.toLowerCase(Locale.ROOT);
            // The next search starts just past the previous match, so matches don't overlap: "aa"
            // in "aaaa" bolds 0–2 and 2–4, not 1–3.
            for (int at = lower.indexOf(needle); at >= 0; at = lower.indexOf(needle, at + needle.length())) {
                text.setSpan(new StyleSpan(Typeface.BOLD), at, at + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
