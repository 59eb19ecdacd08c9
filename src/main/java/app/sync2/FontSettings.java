/*
 * Pairs the display names of terminal fonts with their asset paths from two parallel resource
 * arrays, and resolves the stored font setting into a Typeface. getCurrentTypeface reads the
 * stored path, finds the pair whose path matches, and loads that asset. A missing match or a
 * failed load yields null.
 */
package app.sync2;

import android.content.Context;
import android.graphics.Typeface;

import com.server.auditor.ssh.client.R;

import app.di.KeyValueRepository;
import app.terminal.colorscheme.TypefaceModel;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;

/** @noinspection unused, RedundantSuppression*/
public final class FontSettings {
    public final List getFontNames() {
        String[] fontsArray = context.getResources().getStringArray(R.array.FontArray);
        Intrinsics.checkNotNullExpressionValue(fontsArray, "getStringArray(...)");

        String[] fontsPath = context.getResources().getStringArray(R.array.FontValues);
        Intrinsics.checkNotNullExpressionValue(fontsPath, "getStringArray(...)");

        // zip stops at the shorter array, so unpaired entries are dropped. For example, names
        // [A,B,C] with paths [a,b] lose C.
        return ArraysKt.zip(fontsArray, fontsPath);
    }

    public final Typeface getCurrentTypeface() {
        String currentFontPath = insensitiveKeyValueRepository.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        // Guards against the repository returning null even though a default is supplied.
        if (currentFontPath == null) {
            currentFontPath = "fonts/SourceCodePro-Medium.ttf";
        }
        Iterator fontIterator = getFontNames().iterator();

        Object matched;
        // Linear search for the first pair whose second element equals the stored path. When no
        // pair matches, matched ends as null.
        do {
            if (!fontIterator.hasNext()) {
                matched = null;
                break;
            }

            matched = fontIterator.next();
        } while (!Intrinsics.areEqual(((Pair) matched).getSecond(), currentFontPath));

        Pair font = (Pair) matched;
        if (font == null) {
            return null;
        } else {
            TypefaceModel typefaceModel = new TypefaceModel((String) font.getFirst(), (String) font.getSecond());

            Typeface typeface;
            // createFromAsset throws a RuntimeException for a missing or unreadable asset, and
            // that is turned into a null result.
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), typefaceModel.getTypefacePath());
            } catch (RuntimeException e) {
                typeface = null;
            }

            return typeface;
        }
    }

    private final Context context;
    private final KeyValueRepository insensitiveKeyValueRepository;

    public FontSettings(@NotNull Context context, @NotNull KeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.context = context;
        this.insensitiveKeyValueRepository = insensitiveKeyValueRepository;
    }
}
