package typography;

import b0.y_2;

import f2.g_2;

import ui.typography.CircularFonts;

import g2.w_2;

import v1.i0_2;

import z1.a0_2;

/**
 * All values are built once, in the static initializer, when the class is first initialized. Being
 * abstract, with only static members, the class cannot be instantiated directly. If any call in
 * the initializer throws, class initialization fails with ExceptionInInitializerError, and every
 * later use of the class fails with NoClassDefFoundError.
 */
public abstract class BrandTypographyDefaults {
    /**
     * One shared instance is returned to every caller of getBrandTypography. It is assigned last
     * in the initializer, after both y_2 values.
     */
    private static final BrandTypography brandTypography;
    /**
     * This is built by reading emptyStyles, so it must be assigned after emptyStyles. Static
     * initialization runs top to bottom. If the two assignments were swapped, emptyStyles would
     * still be null when read, and the accessor calls on it would throw.
     */
    private static final y_2 brandStyles;
    private static final y_2 emptyStyles;


    static {
        // This must stay the first assignment, because all fifteen entries of brandStyles are read
        // from it. The entries are read in the order d, e, f, g, h, i, then m, n, o, then a, b, c,
        // then j, k, l. All entries share one type and none is named, so moving one compiles but
        // puts it in a different slot. Apart from the accessor, every i0_2.c call passes the same
        // arguments. CircularFonts.getCircularFontFamily() is in the same position in each, and
        // 16777183 is the next-to-last argument. A change meant for every entry has to be repeated
        // in all fifteen.
        emptyStyles = new y_2(null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, 32767, null);
        // Default styles, each switched to the brand font family
        brandStyles = new y_2(
                i0_2.c(emptyStyles.d(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.e(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.f(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.g(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.h(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.i(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.m(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.n(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.o(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.a(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.b(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.c(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.j(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.k(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null,null,
                        null, 0, 0, null, 16777183, null),
                i0_2.c(emptyStyles.l(), 0L, 0L, null, null, null,
                        CircularFonts.getCircularFontFamily(), null, 0L, null,
                        null, null, 0L, null, null,
                        null, 0, 0, 0L, null, null,
                        null, 0, 0, null, 16777183, null)
        );
        brandTypography = new BrandTypography(
                /* header 1 */
                new i0_2(
                        0L,
                        w_2.g(32),
                        new a0_2(900),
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
                        w_2.g(54),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* header 2 */
                new i0_2(
                        0L,
                        w_2.g(24),
                        new a0_2(900),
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
                        w_2.g(36),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* header 3 */
                new i0_2(
                        0L,
                        w_2.g(18),
                        new a0_2(700),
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
                        w_2.g(27),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* subtitle 1 */
                new i0_2(
                        0L,
                        w_2.g(14),
                        new a0_2(700),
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
                        w_2.g(21),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* subtitle 2 */
                new i0_2(
                        0L,
                        w_2.g(14),
                        new a0_2(500),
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
                        w_2.g(21),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* body 1 */
                new i0_2(
                        0L,
                        w_2.g(14),
                        new a0_2(450),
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
                        w_2.g(21),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* medium body 1 */
                new i0_2(
                        0L,
                        w_2.g(14),
                        new a0_2(500),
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
                        w_2.g(21),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* bold body 1 */
                new i0_2(
                        0L,
                        w_2.g(14),
                        new a0_2(900),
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
                        w_2.g(21),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* body 2 */
                new i0_2(
                        0L,
                        w_2.g(12),
                        new a0_2(450),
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
                        w_2.g(18),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* bold body 2 */
                new i0_2(
                        0L,
                        w_2.g(12),
                        new a0_2(900),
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
                        w_2.g(18),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 1 */
                new i0_2(
                        0L,
                        w_2.g(14),
                        new a0_2(500),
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
                        w_2.g(21),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 2 */
                new i0_2(
                        0L,
                        w_2.g(12),
                        new a0_2(700),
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
                        w_2.g(18),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 3 */
                new i0_2(
                        0L,
                        w_2.g(10),
                        new a0_2(700),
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
                        w_2.e(12.5),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
                                null
                        ),
                        0,
                        0,
                        null,
                        15597529,
                        null
                ),
                /* button 4 */
                new i0_2(
                        0L,
                        w_2.g(7),
                        new a0_2(900),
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
                        w_2.e(8.5),
                        null,
                        null,
                        new g_2(
                                g_2.a_2.a.a(),
                                g_2.c_2.a.b(),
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
     * Returns the same instance on every call, with no copy. Its fields are final, so callers
     * cannot reassign any style in it.
     */
    public static final BrandTypography getBrandTypography() {
        return brandTypography;
    }
}
