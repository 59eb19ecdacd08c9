/*
 * Builds a spannable copy of a text in which the first case-insensitive match of a term is painted
 * with a horizontal two-colour gradient. highlight places the span over that match, and the span
 * measures the text again at each draw to set the gradient's end point.
 */
package app.hostmenu;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class TextHighlighter {

    public static final Companion companion = new Companion(null);

    /**
     * Keeps the full text and the term rather than offsets, so the gradient end is measured with
     * the paint in effect at draw time.
     */
    private static final class HighlightSpan extends CharacterStyle implements UpdateAppearance {
        private final String containingText;
        private final int endColor;
        private final int startColor;

        private final String textToHighlight;

        public HighlightSpan(String containingText, String textToHighlight, int startColor, int endColor) {
            Intrinsics.checkNotNullParameter(containingText, "containingText");
            Intrinsics.checkNotNullParameter(textToHighlight, "textToHighlight");
            this.containingText = containingText;
            this.textToHighlight = textToHighlight;
            this.startColor = startColor;
            this.endColor = endColor;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint != null) {
                // Case-insensitive search from index 0; only the first match counts.
                int highlightStartIndex = StringsKt.indexOf((CharSequence) this.containingText, this.textToHighlight, 0, true);
                // The gradient starts at x = 0 and ends at the width of the text before the term.
                // When the term is absent, or equals the whole text, the offset is 0.
                float offset = (!StringsKt.contains((CharSequence) this.containingText, (CharSequence) this.textToHighlight, true) || Intrinsics.areEqual(this.containingText, this.textToHighlight)) ? 0.0f : textPaint.measureText(this.containingText, 0, highlightStartIndex);
                // Both y values are 0, so the colour varies only along x; CLAMP repeats the edge
                // colours outside the range from 0 to offset.
                textPaint.setShader(new LinearGradient(0.0f, 0.0f, offset, 0.0f, this.startColor, this.endColor, Shader.TileMode.CLAMP));
            }
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Example: sourceText "Server Prod" and term "prod" give start 7, so the span covers
         * indices 7 to 11 and the source keeps its own letter case.
         */
        public final SpannableStringBuilder highlight(String sourceText, String textToHighlight, int startColor, int endColor) {
            Intrinsics.checkNotNullParameter(sourceText, "sourceText");
            Intrinsics.checkNotNullParameter(textToHighlight, "textToHighlight");
            SpannableStringBuilder spannable = new SpannableStringBuilder(sourceText);
            HighlightSpan highlightSpan = new HighlightSpan(sourceText, textToHighlight, startColor, endColor);
            int highlightStartIndex = StringsKt.indexOf((CharSequence) sourceText, textToHighlight, 0, true);
            spannable.setSpan(highlightSpan, highlightStartIndex, textToHighlight.length() + highlightStartIndex, 33);
            return spannable;
        }

    }

}
