/*
 * Provides one shared Compose FontFamily built from the circularxx font resources, created once
 * when the class loads and returned as the same instance on every call.
 */
package ui.typography;

import com.server.auditor.ssh.client.R;

import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontFamilyKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.FontKt;
import compose.mangled.Mangled;

public abstract class CircularFonts {

    /**
     * The book file is registered twice, once without an explicit weight and once at weight 450,
     * beside medium at 500, bold at 700 and black at 900; Compose picks the closest registered
     * weight when text asks for a weight not listed here.
     */
    private static final FontFamily circularFontFamily = FontFamilyKt.FontFamily(
            Mangled.FontKt_Font_YpTlLL0$default(R.font.circularxx_book, null, 0, 0, 14, null),
            Mangled.FontKt_Font_YpTlLL0$default(R.font.circularxx_book, new FontWeight(450), 0, 0, 12, null),
            Mangled.FontKt_Font_YpTlLL0$default(R.font.circularxx_medium, new FontWeight(500), 0, 0, 12, null),
            Mangled.FontKt_Font_YpTlLL0$default(R.font.circularxx_bold, new FontWeight(700), 0, 0, 12, null),
            Mangled.FontKt_Font_YpTlLL0$default(R.font.circularxx_black, new FontWeight(900), 0, 0, 12, null)
    );

    public static FontFamily getCircularFontFamily() {
        return circularFontFamily;
    }
}
