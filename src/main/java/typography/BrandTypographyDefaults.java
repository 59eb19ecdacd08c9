/*
 * Builds the typography values once, while the class is initialized, and hands out the shared
 * BrandTypography through a static getter. A Typography built from null style arguments is the
 * source of fifteen styles, and each is copied with the CircularFonts family passed in; the result
 * is kept in a private field. The fourteen BrandTypography styles are instead built from scratch,
 * each with its own size, weight and line height, the same font family, and a line-height style
 * that centres text without trimming.
 */
package typography;

import androidx.compose.material3.Typography;

import androidx.compose.ui.text.style.LineHeightStyle;

import ui.typography.CircularFonts;

import androidx.compose.ui.unit.TextUnitKt;

import androidx.compose.ui.text.TextStyle;

import androidx.compose.ui.text.font.FontWeight;
import compose.mangled.Mangled;

/**
 * Being abstract, the class cannot be instantiated directly, and every member shown is static. The
 * JVM runs the static initializer once, on first use such as the first getBrandTypography call,
 * and class-initialization locking means concurrent first callers all see the finished fields.
 */
public abstract class BrandTypographyDefaults {
    /**
     * One shared instance is returned to every caller of getBrandTypography. It is assigned last
     * in the initializer, after both Typography values.
     */
    private static final BrandTypography brandTypography;
    /**
     * Slots follow the Typography constructor order: display, then headline, title, body and
     * label, each in large, medium and small. A copy read from the wrong emptyStyles getter still
     * compiles, so check each getter against its position.
     */
    private static final Typography brandStyles;
    /**
     * Built from null for every style argument plus the value 32767. Its getters supply the base
     * style for each brandStyles entry.
     */
    private static final Typography emptyStyles;


    static {
        // This must stay the first assignment, because all fifteen entries of brandStyles are read
        // from it. The entries are read in the order d, e, f, g, h, i, then m, n, o, then a, b, c,
        // then j, k, l. All entries share one type and none is named, so moving one compiles but
        // puts it in a different slot. Apart from the accessor, every TextStyle copy call passes the same
        // arguments. CircularFonts.getCircularFontFamily() is in the same position in each, and
        // 16777183 is the next-to-last argument. A change meant for every entry has to be repeated
        // in all fifteen.
        emptyStyles = Mangled.Typography_new(null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, 32767, null);
        // Default styles, each switched to the brand font family
        brandStyles = new Typography(
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getDisplayLarge(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getDisplayMedium(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getDisplaySmall(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getHeadlineLarge(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getHeadlineMedium(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getHeadlineSmall(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getTitleLarge(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getTitleMedium(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getTitleSmall(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getBodyLarge(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getBodyMedium(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getBodySmall(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getLabelLarge(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getLabelMedium(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null,null,
                        null, 0, 0, null, 16777183, null),
                Mangled.TextStyle_copy_p1EtxEg$default(emptyStyles.getLabelSmall(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null)
        );
        // Arguments follow the constructor order. Each style sets a size in sp, a FontWeight, the
        // CircularFonts family, a line height in sp and a centred, untrimmed LineHeightStyle, and
        // 15597529 is passed unchanged in all fourteen. Most line heights are 1.5 times the size:
        // 14 sp gives 21, 12 gives 18, 18 gives 27 and 24 gives 36. Header 1 pairs 32 with 54,
        // button 3 pairs 10 with 12.5 and button 4 pairs 7 with 8.5. Subtitle 2, medium body 1 and
        // button 1 all use 14 sp, weight 500 and 21 sp, so they compare equal even though each is
        // built separately.
        brandTypography = new BrandTypography(
                /* header 1 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(32),
                        new FontWeight(900),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(54),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* header 2 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(24),
                        new FontWeight(900),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(36),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* header 3 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(18),
                        new FontWeight(700),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(27),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* subtitle 1 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(14),
                        new FontWeight(700),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(21),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* subtitle 2 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(14),
                        new FontWeight(500),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(21),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* body 1 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(14),
                        new FontWeight(450),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(21),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* medium body 1 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(14),
                        new FontWeight(500),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(21),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* bold body 1 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(14),
                        new FontWeight(900),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(21),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* body 2 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(12),
                        new FontWeight(450),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(18),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* bold body 2 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(12),
                        new FontWeight(900),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(18),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 1 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(14),
                        new FontWeight(500),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(21),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 2 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(12),
                        new FontWeight(700),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(18),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 3 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(10),
                        new FontWeight(700),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(12.5),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 4 */
                Mangled.TextStyle_new(
                        0L,
                        TextUnitKt.getSp(7),
                        new FontWeight(900),
                        null,
                        null,
                        CircularFonts.getCircularFontFamily(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        TextUnitKt.getSp(8.5),
                        null,
                        null,
                        Mangled.LineHeightStyle_new(
                                Mangled.LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(LineHeightStyle.Alignment.Companion),
                                Mangled.LineHeightStyle_Trim_Companion_getNone_EVpEnUU(LineHeightStyle.Trim.Companion),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                )
        );
    }

    /**
     * Returns the one instance built in the static initializer, so every caller gets the same
     * object. If that initializer threw, for example from CircularFonts.getCircularFontFamily(),
     * the first call fails with ExceptionInInitializerError and later calls fail with
     * NoClassDefFoundError.
     */
    public static final BrandTypography getBrandTypography() {
        return brandTypography;
    }
}
