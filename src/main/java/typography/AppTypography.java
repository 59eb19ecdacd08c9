/*
 * Keeps two text styles read once from the brand typography, header2 as the title text and body1
 * as the body text, in a single lazily built instance.
 */
package typography;

import androidx.compose.ui.text.TextStyle;

/**
 * The text styles of the app's Compose screens, taken from the brand typography.
 */
public final class AppTypography {
    private static AppTypography instance;

    private final TextStyle titleText;
    private final TextStyle bodyText;

    private AppTypography(BrandTypography brandTypography) {
        this.titleText = brandTypography.getHeader2();
        this.bodyText = brandTypography.getBody1();
    }

    public static AppTypography get() {
        // Built on the first call; later calls get the same styles.
        if (instance == null) {
            instance = new AppTypography(BrandTypographyDefaults.getBrandTypography());
        }
        return instance;
    }

    public TextStyle getTitleText() {
        return titleText;
    }

    public TextStyle getBodyText() {
        return bodyText;
    }
}
