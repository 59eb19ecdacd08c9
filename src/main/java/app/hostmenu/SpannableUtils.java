/*
 * Applies one or more character styles to the first occurrence of a target string in a
 * SpannableStringBuilder. It changes the builder in place and returns it for chaining. Both static
 * methods forward to the Companion's method, so all three do the same thing.
 */
package app.hostmenu;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class SpannableUtils {

    public static final Companion Companion = new Companion(null);

    /** Kotlin callers reach the companion's function statically, under both of its names. */
    public static SpannableStringBuilder applySpanToMatches(SpannableStringBuilder builder, String target, CharacterStyle... what) {
        return Companion.applySpanToMatches(builder, target, what);
    }

    public static SpannableStringBuilder applySpans(SpannableStringBuilder builder, String target, CharacterStyle... what) {
        return Companion.applySpanToMatches(builder, target, what);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final SpannableStringBuilder applySpanToMatches(
            final SpannableStringBuilder builder,
            final String target,
            final CharacterStyle... what
        ) {
            Intrinsics.checkNotNullParameter(builder, "<this>");
            Intrinsics.checkNotNullParameter(target, "target");
            Intrinsics.checkNotNullParameter(what, "what");
            // The search is case-sensitive and starts at index 0, so only the first match is
            // styled. Example: in "ab ab" with target "ab", only characters 0 to 2 get the styles.
            int startIndex = StringsKt.indexOf(builder, target, 0, false);
            int endIndex = startIndex + target.length();
            // A missing target gives -1, and the builder is returned unchanged.
            if (startIndex > -1) {
                for (CharacterStyle span : what) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either edge of the
                    // match does not take the style. Every style passed in gets the same range.
                    builder.setSpan(
                        span,
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
            return builder;
        }
    }
}
