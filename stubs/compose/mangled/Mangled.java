// Stand-in: Java access to the mangled (dash-named) members of the Compose and Lottie libraries.
package compose.mangled;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Stands in for the Kotlin compiler's direct calls to the mangled members of Compose's inline
 * value classes and Dp/Color-typed functions (Dp.constructor-impl, TextKt.Text--4IGK_g, ...). Java
 * source cannot name a member whose JVM name holds a dash, so each method here looks up the real
 * library member by its JVM name and calls it with the same arguments; nothing is reimplemented.
 * The decompiled Compose files call Mangled.Owner_member(...) where the Kotlin code called
 * Owner.member(...).
 */
public final class Mangled {

    private static final MethodHandles.Lookup LOOKUP = MethodHandles.publicLookup();

    private Mangled() {}

    /**
     * MethodHandles.publicLookup() reaches only public members of public classes, so each library
     * member named in this class must be public for its lookup to succeed.
     */
    private static MethodHandle find(Class<?> owner, String name, boolean isStatic, Class<?> ret, Class<?>... params) {
        try {
            MethodType type = MethodType.methodType(ret, params);
            return isStatic ? LOOKUP.findStatic(owner, name, type) : LOOKUP.findVirtual(owner, name, type);
        } catch (ReflectiveOperationException e) {
            throw new LinkageError(owner.getName() + "." + name, e);
        }
    }

    private static MethodHandle findConstructor(Class<?> owner, Class<?>... params) {
        try {
            return LOOKUP.findConstructor(owner, MethodType.methodType(void.class, params));
        } catch (ReflectiveOperationException e) {
            throw new LinkageError(owner.getName() + ".<init>", e);
        }
    }

    /**
     * A Throwable from the library member that is a RuntimeException or an Error reaches the
     * caller unchanged. A checked exception comes back wrapped in a new RuntimeException, unlike a
     * direct call, where it would propagate as itself.
     */
    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) return (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        return new RuntimeException(t);
    }

    private static final MethodHandle H_AnimationSpecKt_tween$default = find(androidx.compose.animation.core.AnimationSpecKt.class, "tween$default", true, androidx.compose.animation.core.TweenSpec.class, int.class, int.class, androidx.compose.animation.core.Easing.class, int.class, java.lang.Object.class);

    /** Calls {@code AnimationSpecKt.tween$default}. */
    public static androidx.compose.animation.core.TweenSpec AnimationSpecKt_tween$default(int p0, int p1, androidx.compose.animation.core.Easing p2, int p3, java.lang.Object p4) {
        try {
            return (androidx.compose.animation.core.TweenSpec) H_AnimationSpecKt_tween$default.invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_BackgroundKt_background$default = find(androidx.compose.foundation.BackgroundKt.class, "background$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, androidx.compose.ui.graphics.Brush.class, androidx.compose.ui.graphics.Shape.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code BackgroundKt.background$default}. */
    public static androidx.compose.ui.Modifier BackgroundKt_background$default(androidx.compose.ui.Modifier p0, androidx.compose.ui.graphics.Brush p1, androidx.compose.ui.graphics.Shape p2, float p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.compose.ui.Modifier) H_BackgroundKt_background$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_BackgroundKt_background_bw27NRU = find(androidx.compose.foundation.BackgroundKt.class, "background-bw27NRU", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, long.class, androidx.compose.ui.graphics.Shape.class);

    /** Calls {@code BackgroundKt.background-bw27NRU}. */
    public static androidx.compose.ui.Modifier BackgroundKt_background_bw27NRU(androidx.compose.ui.Modifier p0, long p1, androidx.compose.ui.graphics.Shape p2) {
        try {
            return (androidx.compose.ui.Modifier) H_BackgroundKt_background_bw27NRU.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_BackgroundKt_background_bw27NRU$default = find(androidx.compose.foundation.BackgroundKt.class, "background-bw27NRU$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, long.class, androidx.compose.ui.graphics.Shape.class, int.class, java.lang.Object.class);

    /** Calls {@code BackgroundKt.background-bw27NRU$default}. */
    public static androidx.compose.ui.Modifier BackgroundKt_background_bw27NRU$default(androidx.compose.ui.Modifier p0, long p1, androidx.compose.ui.graphics.Shape p2, int p3, java.lang.Object p4) {
        try {
            return (androidx.compose.ui.Modifier) H_BackgroundKt_background_bw27NRU$default.invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_BlendMode_Companion_getSrcAtop_0nO6VwU = find(androidx.compose.ui.graphics.BlendMode.Companion.class, "getSrcAtop-0nO6VwU", false, int.class);

    /** Calls {@code BlendMode.Companion.getSrcAtop-0nO6VwU}. */
    public static int BlendMode_Companion_getSrcAtop_0nO6VwU(androidx.compose.ui.graphics.BlendMode.Companion p0) {
        try {
            return (int) H_BlendMode_Companion_getSrcAtop_0nO6VwU.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Brush_Companion_linearGradient_mHitzGk$default = find(androidx.compose.ui.graphics.Brush.Companion.class, "linearGradient-mHitzGk$default", true, androidx.compose.ui.graphics.Brush.class, androidx.compose.ui.graphics.Brush.Companion.class, kotlin.Pair[].class, long.class, long.class, int.class, int.class, java.lang.Object.class);

    /** Calls {@code Brush.Companion.linearGradient-mHitzGk$default}. */
    public static androidx.compose.ui.graphics.Brush Brush_Companion_linearGradient_mHitzGk$default(androidx.compose.ui.graphics.Brush.Companion p0, kotlin.Pair[] p1, long p2, long p3, int p4, int p5, java.lang.Object p6) {
        try {
            return (androidx.compose.ui.graphics.Brush) H_Brush_Companion_linearGradient_mHitzGk$default.invokeExact(p0, p1, p2, p3, p4, p5, p6);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Brush_Companion_linearGradient_mHitzGk$default_1 = find(androidx.compose.ui.graphics.Brush.Companion.class, "linearGradient-mHitzGk$default", true, androidx.compose.ui.graphics.Brush.class, androidx.compose.ui.graphics.Brush.Companion.class, java.util.List.class, long.class, long.class, int.class, int.class, java.lang.Object.class);

    /** Calls {@code Brush.Companion.linearGradient-mHitzGk$default}. */
    public static androidx.compose.ui.graphics.Brush Brush_Companion_linearGradient_mHitzGk$default(androidx.compose.ui.graphics.Brush.Companion p0, java.util.List p1, long p2, long p3, int p4, int p5, java.lang.Object p6) {
        try {
            return (androidx.compose.ui.graphics.Brush) H_Brush_Companion_linearGradient_mHitzGk$default_1.invokeExact(p0, p1, p2, p3, p4, p5, p6);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_ButtonDefaults_buttonColors_ro_MJ88 = find(androidx.compose.material3.ButtonDefaults.class, "buttonColors-ro_MJ88", false, androidx.compose.material3.ButtonColors.class, long.class, long.class, long.class, long.class, androidx.compose.runtime.Composer.class, int.class, int.class);

    /** Calls {@code ButtonDefaults.buttonColors-ro_MJ88}. */
    public static androidx.compose.material3.ButtonColors ButtonDefaults_buttonColors_ro_MJ88(androidx.compose.material3.ButtonDefaults p0, long p1, long p2, long p3, long p4, androidx.compose.runtime.Composer p5, int p6, int p7) {
        try {
            return (androidx.compose.material3.ButtonColors) H_ButtonDefaults_buttonColors_ro_MJ88.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_ButtonDefaults_buttonElevation_R_JCAzs = find(androidx.compose.material3.ButtonDefaults.class, "buttonElevation-R_JCAzs", false, androidx.compose.material3.ButtonElevation.class, float.class, float.class, float.class, float.class, float.class, androidx.compose.runtime.Composer.class, int.class, int.class);

    /** Calls {@code ButtonDefaults.buttonElevation-R_JCAzs}. */
    public static androidx.compose.material3.ButtonElevation ButtonDefaults_buttonElevation_R_JCAzs(androidx.compose.material3.ButtonDefaults p0, float p1, float p2, float p3, float p4, float p5, androidx.compose.runtime.Composer p6, int p7, int p8) {
        try {
            return (androidx.compose.material3.ButtonElevation) H_ButtonDefaults_buttonElevation_R_JCAzs.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_ClickableKt_clickable_O2vRcR0$default = find(androidx.compose.foundation.ClickableKt.class, "clickable-O2vRcR0$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, androidx.compose.foundation.interaction.MutableInteractionSource.class, androidx.compose.foundation.Indication.class, boolean.class, java.lang.String.class, androidx.compose.ui.semantics.Role.class, kotlin.jvm.functions.Function0.class, int.class, java.lang.Object.class);

    /** Calls {@code ClickableKt.clickable-O2vRcR0$default}. */
    public static androidx.compose.ui.Modifier ClickableKt_clickable_O2vRcR0$default(androidx.compose.ui.Modifier p0, androidx.compose.foundation.interaction.MutableInteractionSource p1, androidx.compose.foundation.Indication p2, boolean p3, java.lang.String p4, androidx.compose.ui.semantics.Role p5, kotlin.jvm.functions.Function0 p6, int p7, java.lang.Object p8) {
        try {
            return (androidx.compose.ui.Modifier) H_ClickableKt_clickable_O2vRcR0$default.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_ColorFilter_Companion_tint_xETnrds$default = find(androidx.compose.ui.graphics.ColorFilter.Companion.class, "tint-xETnrds$default", true, androidx.compose.ui.graphics.ColorFilter.class, androidx.compose.ui.graphics.ColorFilter.Companion.class, long.class, int.class, int.class, java.lang.Object.class);

    /** Calls {@code ColorFilter.Companion.tint-xETnrds$default}. */
    public static androidx.compose.ui.graphics.ColorFilter ColorFilter_Companion_tint_xETnrds$default(androidx.compose.ui.graphics.ColorFilter.Companion p0, long p1, int p2, int p3, java.lang.Object p4) {
        try {
            return (androidx.compose.ui.graphics.ColorFilter) H_ColorFilter_Companion_tint_xETnrds$default.invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Color_Companion_getTransparent_0d7_KjU = find(androidx.compose.ui.graphics.Color.Companion.class, "getTransparent-0d7_KjU", false, long.class);

    /** Calls {@code Color.Companion.getTransparent-0d7_KjU}. */
    public static long Color_Companion_getTransparent_0d7_KjU(androidx.compose.ui.graphics.Color.Companion p0) {
        try {
            return (long) H_Color_Companion_getTransparent_0d7_KjU.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Color_Companion_getWhite_0d7_KjU = find(androidx.compose.ui.graphics.Color.Companion.class, "getWhite-0d7_KjU", false, long.class);

    /** Calls {@code Color.Companion.getWhite-0d7_KjU}. */
    public static long Color_Companion_getWhite_0d7_KjU(androidx.compose.ui.graphics.Color.Companion p0) {
        try {
            return (long) H_Color_Companion_getWhite_0d7_KjU.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Color_box_impl = find(androidx.compose.ui.graphics.Color.class, "box-impl", true, androidx.compose.ui.graphics.Color.class, long.class);

    /** Calls {@code Color.box-impl}. */
    public static androidx.compose.ui.graphics.Color Color_box_impl(long p0) {
        try {
            return (androidx.compose.ui.graphics.Color) H_Color_box_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Color_unbox_impl = find(androidx.compose.ui.graphics.Color.class, "unbox-impl", false, long.class);

    /** Calls {@code Color.unbox-impl}. */
    public static long Color_unbox_impl(androidx.compose.ui.graphics.Color p0) {
        try {
            return (long) H_Color_unbox_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_ColumnScope_weight$default = find(androidx.compose.foundation.layout.ColumnScope.class, "weight$default", true, androidx.compose.ui.Modifier.class, androidx.compose.foundation.layout.ColumnScope.class, androidx.compose.ui.Modifier.class, float.class, boolean.class, int.class, java.lang.Object.class);

    /** Calls {@code ColumnScope.weight$default}. */
    public static androidx.compose.ui.Modifier ColumnScope_weight$default(androidx.compose.foundation.layout.ColumnScope p0, androidx.compose.ui.Modifier p1, float p2, boolean p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.compose.ui.Modifier) H_ColumnScope_weight$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_DividerKt_HorizontalDivider_9IZ8Weo = find(androidx.compose.material3.DividerKt.class, "HorizontalDivider-9IZ8Weo", true, void.class, androidx.compose.ui.Modifier.class, float.class, long.class, androidx.compose.runtime.Composer.class, int.class, int.class);

    /** Calls {@code DividerKt.HorizontalDivider-9IZ8Weo}. */
    public static void DividerKt_HorizontalDivider_9IZ8Weo(androidx.compose.ui.Modifier p0, float p1, long p2, androidx.compose.runtime.Composer p3, int p4, int p5) {
        try {
            H_DividerKt_HorizontalDivider_9IZ8Weo.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Dp_box_impl = find(androidx.compose.ui.unit.Dp.class, "box-impl", true, androidx.compose.ui.unit.Dp.class, float.class);

    /** Calls {@code Dp.box-impl}. */
    public static androidx.compose.ui.unit.Dp Dp_box_impl(float p0) {
        try {
            return (androidx.compose.ui.unit.Dp) H_Dp_box_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Dp_constructor_impl = find(androidx.compose.ui.unit.Dp.class, "constructor-impl", true, float.class, float.class);

    /** Calls {@code Dp.constructor-impl}. */
    public static float Dp_constructor_impl(float p0) {
        try {
            return (float) H_Dp_constructor_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_DrawScope_drawRect_AsUm42w$default = find(androidx.compose.ui.graphics.drawscope.DrawScope.class, "drawRect-AsUm42w$default", true, void.class, androidx.compose.ui.graphics.drawscope.DrawScope.class, androidx.compose.ui.graphics.Brush.class, long.class, long.class, float.class, androidx.compose.ui.graphics.drawscope.DrawStyle.class, androidx.compose.ui.graphics.ColorFilter.class, int.class, int.class, java.lang.Object.class);

    /** Calls {@code DrawScope.drawRect-AsUm42w$default}. */
    public static void DrawScope_drawRect_AsUm42w$default(androidx.compose.ui.graphics.drawscope.DrawScope p0, androidx.compose.ui.graphics.Brush p1, long p2, long p3, float p4, androidx.compose.ui.graphics.drawscope.DrawStyle p5, androidx.compose.ui.graphics.ColorFilter p6, int p7, int p8, java.lang.Object p9) {
        try {
            H_DrawScope_drawRect_AsUm42w$default.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_EnterExitTransitionKt_expandVertically$default = find(androidx.compose.animation.EnterExitTransitionKt.class, "expandVertically$default", true, androidx.compose.animation.EnterTransition.class, androidx.compose.animation.core.FiniteAnimationSpec.class, androidx.compose.ui.Alignment.Vertical.class, boolean.class, kotlin.jvm.functions.Function1.class, int.class, java.lang.Object.class);

    /** Calls {@code EnterExitTransitionKt.expandVertically$default}. */
    public static androidx.compose.animation.EnterTransition EnterExitTransitionKt_expandVertically$default(androidx.compose.animation.core.FiniteAnimationSpec p0, androidx.compose.ui.Alignment.Vertical p1, boolean p2, kotlin.jvm.functions.Function1 p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.compose.animation.EnterTransition) H_EnterExitTransitionKt_expandVertically$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_EnterExitTransitionKt_fadeIn$default = find(androidx.compose.animation.EnterExitTransitionKt.class, "fadeIn$default", true, androidx.compose.animation.EnterTransition.class, androidx.compose.animation.core.FiniteAnimationSpec.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code EnterExitTransitionKt.fadeIn$default}. */
    public static androidx.compose.animation.EnterTransition EnterExitTransitionKt_fadeIn$default(androidx.compose.animation.core.FiniteAnimationSpec p0, float p1, int p2, java.lang.Object p3) {
        try {
            return (androidx.compose.animation.EnterTransition) H_EnterExitTransitionKt_fadeIn$default.invokeExact(p0, p1, p2, p3);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_EnterExitTransitionKt_fadeOut$default = find(androidx.compose.animation.EnterExitTransitionKt.class, "fadeOut$default", true, androidx.compose.animation.ExitTransition.class, androidx.compose.animation.core.FiniteAnimationSpec.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code EnterExitTransitionKt.fadeOut$default}. */
    public static androidx.compose.animation.ExitTransition EnterExitTransitionKt_fadeOut$default(androidx.compose.animation.core.FiniteAnimationSpec p0, float p1, int p2, java.lang.Object p3) {
        try {
            return (androidx.compose.animation.ExitTransition) H_EnterExitTransitionKt_fadeOut$default.invokeExact(p0, p1, p2, p3);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_EnterExitTransitionKt_shrinkVertically$default = find(androidx.compose.animation.EnterExitTransitionKt.class, "shrinkVertically$default", true, androidx.compose.animation.ExitTransition.class, androidx.compose.animation.core.FiniteAnimationSpec.class, androidx.compose.ui.Alignment.Vertical.class, boolean.class, kotlin.jvm.functions.Function1.class, int.class, java.lang.Object.class);

    /** Calls {@code EnterExitTransitionKt.shrinkVertically$default}. */
    public static androidx.compose.animation.ExitTransition EnterExitTransitionKt_shrinkVertically$default(androidx.compose.animation.core.FiniteAnimationSpec p0, androidx.compose.ui.Alignment.Vertical p1, boolean p2, kotlin.jvm.functions.Function1 p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.compose.animation.ExitTransition) H_EnterExitTransitionKt_shrinkVertically$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_FontKt_Font_YpTlLL0$default = find(androidx.compose.ui.text.font.FontKt.class, "Font-YpTlLL0$default", true, androidx.compose.ui.text.font.Font.class, int.class, androidx.compose.ui.text.font.FontWeight.class, int.class, int.class, int.class, java.lang.Object.class);

    /** Calls {@code FontKt.Font-YpTlLL0$default}. */
    public static androidx.compose.ui.text.font.Font FontKt_Font_YpTlLL0$default(int p0, androidx.compose.ui.text.font.FontWeight p1, int p2, int p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.compose.ui.text.font.Font) H_FontKt_Font_YpTlLL0$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_GraphicsLayerModifierKt_graphicsLayer_Ap8cVGQ$default = find(androidx.compose.ui.graphics.GraphicsLayerModifierKt.class, "graphicsLayer-Ap8cVGQ$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class, long.class, androidx.compose.ui.graphics.Shape.class, boolean.class, androidx.compose.ui.graphics.RenderEffect.class, long.class, long.class, int.class, int.class, java.lang.Object.class);

    /** Calls {@code GraphicsLayerModifierKt.graphicsLayer-Ap8cVGQ$default}. */
    public static androidx.compose.ui.Modifier GraphicsLayerModifierKt_graphicsLayer_Ap8cVGQ$default(androidx.compose.ui.Modifier p0, float p1, float p2, float p3, float p4, float p5, float p6, float p7, float p8, float p9, float p10, long p11, androidx.compose.ui.graphics.Shape p12, boolean p13, androidx.compose.ui.graphics.RenderEffect p14, long p15, long p16, int p17, int p18, java.lang.Object p19) {
        try {
            return (androidx.compose.ui.Modifier) H_GraphicsLayerModifierKt_graphicsLayer_Ap8cVGQ$default.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_IconKt_Icon_ww6aTOc = find(androidx.compose.material3.IconKt.class, "Icon-ww6aTOc", true, void.class, androidx.compose.ui.graphics.vector.ImageVector.class, java.lang.String.class, androidx.compose.ui.Modifier.class, long.class, androidx.compose.runtime.Composer.class, int.class, int.class);

    /** Calls {@code IconKt.Icon-ww6aTOc}. */
    public static void IconKt_Icon_ww6aTOc(androidx.compose.ui.graphics.vector.ImageVector p0, java.lang.String p1, androidx.compose.ui.Modifier p2, long p3, androidx.compose.runtime.Composer p4, int p5, int p6) {
        try {
            H_IconKt_Icon_ww6aTOc.invokeExact(p0, p1, p2, p3, p4, p5, p6);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_IconKt_Icon_ww6aTOc_1 = find(androidx.compose.material3.IconKt.class, "Icon-ww6aTOc", true, void.class, androidx.compose.ui.graphics.ImageBitmap.class, java.lang.String.class, androidx.compose.ui.Modifier.class, long.class, androidx.compose.runtime.Composer.class, int.class, int.class);

    /** Calls {@code IconKt.Icon-ww6aTOc}. */
    public static void IconKt_Icon_ww6aTOc(androidx.compose.ui.graphics.ImageBitmap p0, java.lang.String p1, androidx.compose.ui.Modifier p2, long p3, androidx.compose.runtime.Composer p4, int p5, int p6) {
        try {
            H_IconKt_Icon_ww6aTOc_1.invokeExact(p0, p1, p2, p3, p4, p5, p6);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_IconKt_Icon_ww6aTOc_2 = find(androidx.compose.material3.IconKt.class, "Icon-ww6aTOc", true, void.class, androidx.compose.ui.graphics.painter.Painter.class, java.lang.String.class, androidx.compose.ui.Modifier.class, long.class, androidx.compose.runtime.Composer.class, int.class, int.class);

    /** Calls {@code IconKt.Icon-ww6aTOc}. */
    public static void IconKt_Icon_ww6aTOc(androidx.compose.ui.graphics.painter.Painter p0, java.lang.String p1, androidx.compose.ui.Modifier p2, long p3, androidx.compose.runtime.Composer p4, int p5, int p6) {
        try {
            H_IconKt_Icon_ww6aTOc_2.invokeExact(p0, p1, p2, p3, p4, p5, p6);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_LazyListScope_item$default = find(androidx.compose.foundation.lazy.LazyListScope.class, "item$default", true, void.class, androidx.compose.foundation.lazy.LazyListScope.class, java.lang.Object.class, java.lang.Object.class, kotlin.jvm.functions.Function3.class, int.class, java.lang.Object.class);

    /** Calls {@code LazyListScope.item$default}. */
    public static void LazyListScope_item$default(androidx.compose.foundation.lazy.LazyListScope p0, java.lang.Object p1, java.lang.Object p2, kotlin.jvm.functions.Function3 p3, int p4, java.lang.Object p5) {
        try {
            H_LazyListScope_item$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_LazyListScope_item$default_1 = find(androidx.compose.foundation.lazy.LazyListScope.class, "item$default", true, void.class, androidx.compose.foundation.lazy.LazyListScope.class, java.lang.Object.class, kotlin.jvm.functions.Function3.class, int.class, java.lang.Object.class);

    /** Calls {@code LazyListScope.item$default}. */
    public static void LazyListScope_item$default(androidx.compose.foundation.lazy.LazyListScope p0, java.lang.Object p1, kotlin.jvm.functions.Function3 p2, int p3, java.lang.Object p4) {
        try {
            H_LazyListScope_item$default_1.invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0 = find(androidx.compose.ui.text.style.LineHeightStyle.Alignment.Companion.class, "getCenter-PIaL0Z0", false, float.class);

    /** Calls {@code LineHeightStyle.Alignment.Companion.getCenter-PIaL0Z0}. */
    public static float LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0(androidx.compose.ui.text.style.LineHeightStyle.Alignment.Companion p0) {
        try {
            return (float) H_LineHeightStyle_Alignment_Companion_getCenter_PIaL0Z0.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_LineHeightStyle_Trim_Companion_getNone_EVpEnUU = find(androidx.compose.ui.text.style.LineHeightStyle.Trim.Companion.class, "getNone-EVpEnUU", false, int.class);

    /** Calls {@code LineHeightStyle.Trim.Companion.getNone-EVpEnUU}. */
    public static int LineHeightStyle_Trim_Companion_getNone_EVpEnUU(androidx.compose.ui.text.style.LineHeightStyle.Trim.Companion p0) {
        try {
            return (int) H_LineHeightStyle_Trim_Companion_getNone_EVpEnUU.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_LottieCompositionSpec_RawRes_box_impl = find(com.airbnb.lottie.compose.LottieCompositionSpec.RawRes.class, "box-impl", true, com.airbnb.lottie.compose.LottieCompositionSpec.RawRes.class, int.class);

    /** Calls {@code LottieCompositionSpec.RawRes.box-impl}. */
    public static com.airbnb.lottie.compose.LottieCompositionSpec.RawRes LottieCompositionSpec_RawRes_box_impl(int p0) {
        try {
            return (com.airbnb.lottie.compose.LottieCompositionSpec.RawRes) H_LottieCompositionSpec_RawRes_box_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_LottieCompositionSpec_RawRes_constructor_impl = find(com.airbnb.lottie.compose.LottieCompositionSpec.RawRes.class, "constructor-impl", true, int.class, int.class);

    /** Calls {@code LottieCompositionSpec.RawRes.constructor-impl}. */
    public static int LottieCompositionSpec_RawRes_constructor_impl(int p0) {
        try {
            return (int) H_LottieCompositionSpec_RawRes_constructor_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_OnBackPressedDispatcherKt_addCallback$default = find(androidx.activity.OnBackPressedDispatcherKt.class, "addCallback$default", true, androidx.activity.OnBackPressedCallback.class, androidx.activity.OnBackPressedDispatcher.class, androidx.lifecycle.LifecycleOwner.class, boolean.class, kotlin.jvm.functions.Function1.class, int.class, java.lang.Object.class);

    /** Calls {@code OnBackPressedDispatcherKt.addCallback$default}. */
    public static androidx.activity.OnBackPressedCallback OnBackPressedDispatcherKt_addCallback$default(androidx.activity.OnBackPressedDispatcher p0, androidx.lifecycle.LifecycleOwner p1, boolean p2, kotlin.jvm.functions.Function1 p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.activity.OnBackPressedCallback) H_OnBackPressedDispatcherKt_addCallback$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_PaddingKt_PaddingValues_YgX7TsA = find(androidx.compose.foundation.layout.PaddingKt.class, "PaddingValues-YgX7TsA", true, androidx.compose.foundation.layout.PaddingValues.class, float.class, float.class);

    /** Calls {@code PaddingKt.PaddingValues-YgX7TsA}. */
    public static androidx.compose.foundation.layout.PaddingValues PaddingKt_PaddingValues_YgX7TsA(float p0, float p1) {
        try {
            return (androidx.compose.foundation.layout.PaddingValues) H_PaddingKt_PaddingValues_YgX7TsA.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_PaddingKt_padding_3ABfNKs = find(androidx.compose.foundation.layout.PaddingKt.class, "padding-3ABfNKs", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class);

    /** Calls {@code PaddingKt.padding-3ABfNKs}. */
    public static androidx.compose.ui.Modifier PaddingKt_padding_3ABfNKs(androidx.compose.ui.Modifier p0, float p1) {
        try {
            return (androidx.compose.ui.Modifier) H_PaddingKt_padding_3ABfNKs.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_PaddingKt_padding_VpY3zN4 = find(androidx.compose.foundation.layout.PaddingKt.class, "padding-VpY3zN4", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class, float.class);

    /** Calls {@code PaddingKt.padding-VpY3zN4}. */
    public static androidx.compose.ui.Modifier PaddingKt_padding_VpY3zN4(androidx.compose.ui.Modifier p0, float p1, float p2) {
        try {
            return (androidx.compose.ui.Modifier) H_PaddingKt_padding_VpY3zN4.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_PaddingKt_padding_VpY3zN4$default = find(androidx.compose.foundation.layout.PaddingKt.class, "padding-VpY3zN4$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code PaddingKt.padding-VpY3zN4$default}. */
    public static androidx.compose.ui.Modifier PaddingKt_padding_VpY3zN4$default(androidx.compose.ui.Modifier p0, float p1, float p2, int p3, java.lang.Object p4) {
        try {
            return (androidx.compose.ui.Modifier) H_PaddingKt_padding_VpY3zN4$default.invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_ProgressIndicatorKt_CircularProgressIndicator_LxG7B9w = find(androidx.compose.material3.ProgressIndicatorKt.class, "CircularProgressIndicator-LxG7B9w", true, void.class, androidx.compose.ui.Modifier.class, long.class, float.class, long.class, int.class, androidx.compose.runtime.Composer.class, int.class, int.class);

    /** Calls {@code ProgressIndicatorKt.CircularProgressIndicator-LxG7B9w}. */
    public static void ProgressIndicatorKt_CircularProgressIndicator_LxG7B9w(androidx.compose.ui.Modifier p0, long p1, float p2, long p3, int p4, androidx.compose.runtime.Composer p5, int p6, int p7) {
        try {
            H_ProgressIndicatorKt_CircularProgressIndicator_LxG7B9w.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_RoundedCornerShapeKt_RoundedCornerShape_0680j_4 = find(androidx.compose.foundation.shape.RoundedCornerShapeKt.class, "RoundedCornerShape-0680j_4", true, androidx.compose.foundation.shape.RoundedCornerShape.class, float.class);

    /** Calls {@code RoundedCornerShapeKt.RoundedCornerShape-0680j_4}. */
    public static androidx.compose.foundation.shape.RoundedCornerShape RoundedCornerShapeKt_RoundedCornerShape_0680j_4(float p0) {
        try {
            return (androidx.compose.foundation.shape.RoundedCornerShape) H_RoundedCornerShapeKt_RoundedCornerShape_0680j_4.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_RoundedCornerShapeKt_RoundedCornerShape_a9UjIt4$default = find(androidx.compose.foundation.shape.RoundedCornerShapeKt.class, "RoundedCornerShape-a9UjIt4$default", true, androidx.compose.foundation.shape.RoundedCornerShape.class, float.class, float.class, float.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code RoundedCornerShapeKt.RoundedCornerShape-a9UjIt4$default}. */
    public static androidx.compose.foundation.shape.RoundedCornerShape RoundedCornerShapeKt_RoundedCornerShape_a9UjIt4$default(float p0, float p1, float p2, float p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.compose.foundation.shape.RoundedCornerShape) H_RoundedCornerShapeKt_RoundedCornerShape_a9UjIt4$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_RowScope_weight$default = find(androidx.compose.foundation.layout.RowScope.class, "weight$default", true, androidx.compose.ui.Modifier.class, androidx.compose.foundation.layout.RowScope.class, androidx.compose.ui.Modifier.class, float.class, boolean.class, int.class, java.lang.Object.class);

    /** Calls {@code RowScope.weight$default}. */
    public static androidx.compose.ui.Modifier RowScope_weight$default(androidx.compose.foundation.layout.RowScope p0, androidx.compose.ui.Modifier p1, float p2, boolean p3, int p4, java.lang.Object p5) {
        try {
            return (androidx.compose.ui.Modifier) H_RowScope_weight$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_ScrollKt_verticalScroll$default = find(androidx.compose.foundation.ScrollKt.class, "verticalScroll$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, androidx.compose.foundation.ScrollState.class, boolean.class, androidx.compose.foundation.gestures.FlingBehavior.class, boolean.class, int.class, java.lang.Object.class);

    /** Calls {@code ScrollKt.verticalScroll$default}. */
    public static androidx.compose.ui.Modifier ScrollKt_verticalScroll$default(androidx.compose.ui.Modifier p0, androidx.compose.foundation.ScrollState p1, boolean p2, androidx.compose.foundation.gestures.FlingBehavior p3, boolean p4, int p5, java.lang.Object p6) {
        try {
            return (androidx.compose.ui.Modifier) H_ScrollKt_verticalScroll$default.invokeExact(p0, p1, p2, p3, p4, p5, p6);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_defaultMinSize_VpY3zN4$default = find(androidx.compose.foundation.layout.SizeKt.class, "defaultMinSize-VpY3zN4$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code SizeKt.defaultMinSize-VpY3zN4$default}. */
    public static androidx.compose.ui.Modifier SizeKt_defaultMinSize_VpY3zN4$default(androidx.compose.ui.Modifier p0, float p1, float p2, int p3, java.lang.Object p4) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_defaultMinSize_VpY3zN4$default.invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_fillMaxSize$default = find(androidx.compose.foundation.layout.SizeKt.class, "fillMaxSize$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code SizeKt.fillMaxSize$default}. */
    public static androidx.compose.ui.Modifier SizeKt_fillMaxSize$default(androidx.compose.ui.Modifier p0, float p1, int p2, java.lang.Object p3) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_fillMaxSize$default.invokeExact(p0, p1, p2, p3);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_fillMaxWidth$default = find(androidx.compose.foundation.layout.SizeKt.class, "fillMaxWidth$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class, int.class, java.lang.Object.class);

    /** Calls {@code SizeKt.fillMaxWidth$default}. */
    public static androidx.compose.ui.Modifier SizeKt_fillMaxWidth$default(androidx.compose.ui.Modifier p0, float p1, int p2, java.lang.Object p3) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_fillMaxWidth$default.invokeExact(p0, p1, p2, p3);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_height_3ABfNKs = find(androidx.compose.foundation.layout.SizeKt.class, "height-3ABfNKs", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class);

    /** Calls {@code SizeKt.height-3ABfNKs}. */
    public static androidx.compose.ui.Modifier SizeKt_height_3ABfNKs(androidx.compose.ui.Modifier p0, float p1) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_height_3ABfNKs.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_size_3ABfNKs = find(androidx.compose.foundation.layout.SizeKt.class, "size-3ABfNKs", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class);

    /** Calls {@code SizeKt.size-3ABfNKs}. */
    public static androidx.compose.ui.Modifier SizeKt_size_3ABfNKs(androidx.compose.ui.Modifier p0, float p1) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_size_3ABfNKs.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_size_VpY3zN4 = find(androidx.compose.foundation.layout.SizeKt.class, "size-VpY3zN4", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class, float.class);

    /** Calls {@code SizeKt.size-VpY3zN4}. */
    public static androidx.compose.ui.Modifier SizeKt_size_VpY3zN4(androidx.compose.ui.Modifier p0, float p1, float p2) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_size_VpY3zN4.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_width_3ABfNKs = find(androidx.compose.foundation.layout.SizeKt.class, "width-3ABfNKs", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, float.class);

    /** Calls {@code SizeKt.width-3ABfNKs}. */
    public static androidx.compose.ui.Modifier SizeKt_width_3ABfNKs(androidx.compose.ui.Modifier p0, float p1) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_width_3ABfNKs.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SizeKt_wrapContentHeight$default = find(androidx.compose.foundation.layout.SizeKt.class, "wrapContentHeight$default", true, androidx.compose.ui.Modifier.class, androidx.compose.ui.Modifier.class, androidx.compose.ui.Alignment.Vertical.class, boolean.class, int.class, java.lang.Object.class);

    /** Calls {@code SizeKt.wrapContentHeight$default}. */
    public static androidx.compose.ui.Modifier SizeKt_wrapContentHeight$default(androidx.compose.ui.Modifier p0, androidx.compose.ui.Alignment.Vertical p1, boolean p2, int p3, java.lang.Object p4) {
        try {
            return (androidx.compose.ui.Modifier) H_SizeKt_wrapContentHeight$default.invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_StringsKt_indexOf$default = find(kotlin.text.StringsKt.class, "indexOf$default", true, int.class, java.lang.CharSequence.class, char.class, int.class, boolean.class, int.class, java.lang.Object.class);

    /** Calls {@code StringsKt.indexOf$default}. */
    public static int StringsKt_indexOf$default(java.lang.CharSequence p0, char p1, int p2, boolean p3, int p4, java.lang.Object p5) {
        try {
            return (int) H_StringsKt_indexOf$default.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_StringsKt_indexOf$default_1 = find(kotlin.text.StringsKt.class, "indexOf$default", true, int.class, java.lang.CharSequence.class, java.lang.String.class, int.class, boolean.class, int.class, java.lang.Object.class);

    /** Calls {@code StringsKt.indexOf$default}. */
    public static int StringsKt_indexOf$default(java.lang.CharSequence p0, java.lang.String p1, int p2, boolean p3, int p4, java.lang.Object p5) {
        try {
            return (int) H_StringsKt_indexOf$default_1.invokeExact(p0, p1, p2, p3, p4, p5);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextAlign_Companion_getCenter_e0LSkKk = find(androidx.compose.ui.text.style.TextAlign.Companion.class, "getCenter-e0LSkKk", false, int.class);

    /** Calls {@code TextAlign.Companion.getCenter-e0LSkKk}. */
    public static int TextAlign_Companion_getCenter_e0LSkKk(androidx.compose.ui.text.style.TextAlign.Companion p0) {
        try {
            return (int) H_TextAlign_Companion_getCenter_e0LSkKk.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextAlign_box_impl = find(androidx.compose.ui.text.style.TextAlign.class, "box-impl", true, androidx.compose.ui.text.style.TextAlign.class, int.class);

    /** Calls {@code TextAlign.box-impl}. */
    public static androidx.compose.ui.text.style.TextAlign TextAlign_box_impl(int p0) {
        try {
            return (androidx.compose.ui.text.style.TextAlign) H_TextAlign_box_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextKt_Text_IbK3jfQ = find(androidx.compose.material3.TextKt.class, "Text-IbK3jfQ", true, void.class, androidx.compose.ui.text.AnnotatedString.class, androidx.compose.ui.Modifier.class, long.class, long.class, androidx.compose.ui.text.font.FontStyle.class, androidx.compose.ui.text.font.FontWeight.class, androidx.compose.ui.text.font.FontFamily.class, long.class, androidx.compose.ui.text.style.TextDecoration.class, androidx.compose.ui.text.style.TextAlign.class, long.class, int.class, boolean.class, int.class, int.class, java.util.Map.class, kotlin.jvm.functions.Function1.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.runtime.Composer.class, int.class, int.class, int.class);

    /** Calls {@code TextKt.Text-IbK3jfQ}. */
    public static void TextKt_Text_IbK3jfQ(androidx.compose.ui.text.AnnotatedString p0, androidx.compose.ui.Modifier p1, long p2, long p3, androidx.compose.ui.text.font.FontStyle p4, androidx.compose.ui.text.font.FontWeight p5, androidx.compose.ui.text.font.FontFamily p6, long p7, androidx.compose.ui.text.style.TextDecoration p8, androidx.compose.ui.text.style.TextAlign p9, long p10, int p11, boolean p12, int p13, int p14, java.util.Map p15, kotlin.jvm.functions.Function1 p16, androidx.compose.ui.text.TextStyle p17, androidx.compose.runtime.Composer p18, int p19, int p20, int p21) {
        try {
            H_TextKt_Text_IbK3jfQ.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextKt_Text__4IGK_g = find(androidx.compose.material3.TextKt.class, "Text--4IGK_g", true, void.class, java.lang.String.class, androidx.compose.ui.Modifier.class, long.class, long.class, androidx.compose.ui.text.font.FontStyle.class, androidx.compose.ui.text.font.FontWeight.class, androidx.compose.ui.text.font.FontFamily.class, long.class, androidx.compose.ui.text.style.TextDecoration.class, androidx.compose.ui.text.style.TextAlign.class, long.class, int.class, boolean.class, int.class, int.class, kotlin.jvm.functions.Function1.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.runtime.Composer.class, int.class, int.class, int.class);

    /** Calls {@code TextKt.Text--4IGK_g}. */
    public static void TextKt_Text__4IGK_g(java.lang.String p0, androidx.compose.ui.Modifier p1, long p2, long p3, androidx.compose.ui.text.font.FontStyle p4, androidx.compose.ui.text.font.FontWeight p5, androidx.compose.ui.text.font.FontFamily p6, long p7, androidx.compose.ui.text.style.TextDecoration p8, androidx.compose.ui.text.style.TextAlign p9, long p10, int p11, boolean p12, int p13, int p14, kotlin.jvm.functions.Function1 p15, androidx.compose.ui.text.TextStyle p16, androidx.compose.runtime.Composer p17, int p18, int p19, int p20) {
        try {
            H_TextKt_Text__4IGK_g.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextKt_Text__4IGK_g_1 = find(androidx.compose.material3.TextKt.class, "Text--4IGK_g", true, void.class, androidx.compose.ui.text.AnnotatedString.class, androidx.compose.ui.Modifier.class, long.class, long.class, androidx.compose.ui.text.font.FontStyle.class, androidx.compose.ui.text.font.FontWeight.class, androidx.compose.ui.text.font.FontFamily.class, long.class, androidx.compose.ui.text.style.TextDecoration.class, androidx.compose.ui.text.style.TextAlign.class, long.class, int.class, boolean.class, int.class, java.util.Map.class, kotlin.jvm.functions.Function1.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.runtime.Composer.class, int.class, int.class, int.class);

    /** Calls {@code TextKt.Text--4IGK_g}. */
    public static void TextKt_Text__4IGK_g(androidx.compose.ui.text.AnnotatedString p0, androidx.compose.ui.Modifier p1, long p2, long p3, androidx.compose.ui.text.font.FontStyle p4, androidx.compose.ui.text.font.FontWeight p5, androidx.compose.ui.text.font.FontFamily p6, long p7, androidx.compose.ui.text.style.TextDecoration p8, androidx.compose.ui.text.style.TextAlign p9, long p10, int p11, boolean p12, int p13, java.util.Map p14, kotlin.jvm.functions.Function1 p15, androidx.compose.ui.text.TextStyle p16, androidx.compose.runtime.Composer p17, int p18, int p19, int p20) {
        try {
            H_TextKt_Text__4IGK_g_1.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextOverflow_Companion_getEllipsis_gIe3tQ8 = find(androidx.compose.ui.text.style.TextOverflow.Companion.class, "getEllipsis-gIe3tQ8", false, int.class);

    /** Calls {@code TextOverflow.Companion.getEllipsis-gIe3tQ8}. */
    public static int TextOverflow_Companion_getEllipsis_gIe3tQ8(androidx.compose.ui.text.style.TextOverflow.Companion p0) {
        try {
            return (int) H_TextOverflow_Companion_getEllipsis_gIe3tQ8.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextStyle_copy_p1EtxEg$default = find(androidx.compose.ui.text.TextStyle.class, "copy-p1EtxEg$default", true, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, long.class, long.class, androidx.compose.ui.text.font.FontWeight.class, androidx.compose.ui.text.font.FontStyle.class, androidx.compose.ui.text.font.FontSynthesis.class, androidx.compose.ui.text.font.FontFamily.class, java.lang.String.class, long.class, androidx.compose.ui.text.style.BaselineShift.class, androidx.compose.ui.text.style.TextGeometricTransform.class, androidx.compose.ui.text.intl.LocaleList.class, long.class, androidx.compose.ui.text.style.TextDecoration.class, androidx.compose.ui.graphics.Shadow.class, androidx.compose.ui.graphics.drawscope.DrawStyle.class, int.class, int.class, long.class, androidx.compose.ui.text.style.TextIndent.class, androidx.compose.ui.text.PlatformTextStyle.class, androidx.compose.ui.text.style.LineHeightStyle.class, int.class, int.class, androidx.compose.ui.text.style.TextMotion.class, int.class, java.lang.Object.class);

    /** Calls {@code TextStyle.copy-p1EtxEg$default}. */
    public static androidx.compose.ui.text.TextStyle TextStyle_copy_p1EtxEg$default(androidx.compose.ui.text.TextStyle p0, long p1, long p2, androidx.compose.ui.text.font.FontWeight p3, androidx.compose.ui.text.font.FontStyle p4, androidx.compose.ui.text.font.FontSynthesis p5, androidx.compose.ui.text.font.FontFamily p6, java.lang.String p7, long p8, androidx.compose.ui.text.style.BaselineShift p9, androidx.compose.ui.text.style.TextGeometricTransform p10, androidx.compose.ui.text.intl.LocaleList p11, long p12, androidx.compose.ui.text.style.TextDecoration p13, androidx.compose.ui.graphics.Shadow p14, androidx.compose.ui.graphics.drawscope.DrawStyle p15, int p16, int p17, long p18, androidx.compose.ui.text.style.TextIndent p19, androidx.compose.ui.text.PlatformTextStyle p20, androidx.compose.ui.text.style.LineHeightStyle p21, int p22, int p23, androidx.compose.ui.text.style.TextMotion p24, int p25, java.lang.Object p26) {
        try {
            return (androidx.compose.ui.text.TextStyle) H_TextStyle_copy_p1EtxEg$default.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Updater_constructor_impl = find(androidx.compose.runtime.Updater.class, "constructor-impl", true, androidx.compose.runtime.Composer.class, androidx.compose.runtime.Composer.class);

    /** Calls {@code Updater.constructor-impl}. */
    public static androidx.compose.runtime.Composer Updater_constructor_impl(androidx.compose.runtime.Composer p0) {
        try {
            return (androidx.compose.runtime.Composer) H_Updater_constructor_impl.invokeExact(p0);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Updater_set_impl = find(androidx.compose.runtime.Updater.class, "set-impl", true, void.class, androidx.compose.runtime.Composer.class, int.class, kotlin.jvm.functions.Function2.class);

    /** Calls {@code Updater.set-impl}. */
    public static void Updater_set_impl(androidx.compose.runtime.Composer p0, int p1, kotlin.jvm.functions.Function2 p2) {
        try {
            H_Updater_set_impl.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Updater_set_impl_1 = find(androidx.compose.runtime.Updater.class, "set-impl", true, void.class, androidx.compose.runtime.Composer.class, java.lang.Object.class, kotlin.jvm.functions.Function2.class);

    /** Calls {@code Updater.set-impl}. */
    public static void Updater_set_impl(androidx.compose.runtime.Composer p0, java.lang.Object p1, kotlin.jvm.functions.Function2 p2) {
        try {
            H_Updater_set_impl_1.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_RippleConfiguration_new = findConstructor(androidx.compose.material3.RippleConfiguration.class, long.class, androidx.compose.material.ripple.RippleAlpha.class, kotlin.jvm.internal.DefaultConstructorMarker.class);

    /** Calls the synthetic constructor {@code RippleConfiguration(long, RippleAlpha, DefaultConstructorMarker)}. */
    public static androidx.compose.material3.RippleConfiguration RippleConfiguration_new(long p0, androidx.compose.material.ripple.RippleAlpha p1, kotlin.jvm.internal.DefaultConstructorMarker p2) {
        try {
            return (androidx.compose.material3.RippleConfiguration) H_RippleConfiguration_new.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_Typography_new = findConstructor(androidx.compose.material3.Typography.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, androidx.compose.ui.text.TextStyle.class, int.class, kotlin.jvm.internal.DefaultConstructorMarker.class);

    /** Calls the synthetic constructor {@code Typography(TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, TextStyle, int, DefaultConstructorMarker)}. */
    public static androidx.compose.material3.Typography Typography_new(androidx.compose.ui.text.TextStyle p0, androidx.compose.ui.text.TextStyle p1, androidx.compose.ui.text.TextStyle p2, androidx.compose.ui.text.TextStyle p3, androidx.compose.ui.text.TextStyle p4, androidx.compose.ui.text.TextStyle p5, androidx.compose.ui.text.TextStyle p6, androidx.compose.ui.text.TextStyle p7, androidx.compose.ui.text.TextStyle p8, androidx.compose.ui.text.TextStyle p9, androidx.compose.ui.text.TextStyle p10, androidx.compose.ui.text.TextStyle p11, androidx.compose.ui.text.TextStyle p12, androidx.compose.ui.text.TextStyle p13, androidx.compose.ui.text.TextStyle p14, int p15, kotlin.jvm.internal.DefaultConstructorMarker p16) {
        try {
            return (androidx.compose.material3.Typography) H_Typography_new.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_AnnotatedString_Builder_new = findConstructor(androidx.compose.ui.text.AnnotatedString.Builder.class, int.class, int.class, kotlin.jvm.internal.DefaultConstructorMarker.class);

    /** Calls the synthetic constructor {@code AnnotatedString.Builder(int, int, DefaultConstructorMarker)}. */
    public static androidx.compose.ui.text.AnnotatedString.Builder AnnotatedString_Builder_new(int p0, int p1, kotlin.jvm.internal.DefaultConstructorMarker p2) {
        try {
            return (androidx.compose.ui.text.AnnotatedString.Builder) H_AnnotatedString_Builder_new.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_SpanStyle_new = findConstructor(androidx.compose.ui.text.SpanStyle.class, androidx.compose.ui.graphics.Brush.class, float.class, long.class, androidx.compose.ui.text.font.FontWeight.class, androidx.compose.ui.text.font.FontStyle.class, androidx.compose.ui.text.font.FontSynthesis.class, androidx.compose.ui.text.font.FontFamily.class, java.lang.String.class, long.class, androidx.compose.ui.text.style.BaselineShift.class, androidx.compose.ui.text.style.TextGeometricTransform.class, androidx.compose.ui.text.intl.LocaleList.class, long.class, androidx.compose.ui.text.style.TextDecoration.class, androidx.compose.ui.graphics.Shadow.class, androidx.compose.ui.text.PlatformSpanStyle.class, androidx.compose.ui.graphics.drawscope.DrawStyle.class, int.class, kotlin.jvm.internal.DefaultConstructorMarker.class);

    /** Calls the synthetic constructor {@code SpanStyle(Brush, float, long, FontWeight, FontStyle, FontSynthesis, FontFamily, String, long, BaselineShift, TextGeometricTransform, LocaleList, long, TextDecoration, Shadow, PlatformSpanStyle, DrawStyle, int, DefaultConstructorMarker)}. */
    public static androidx.compose.ui.text.SpanStyle SpanStyle_new(androidx.compose.ui.graphics.Brush p0, float p1, long p2, androidx.compose.ui.text.font.FontWeight p3, androidx.compose.ui.text.font.FontStyle p4, androidx.compose.ui.text.font.FontSynthesis p5, androidx.compose.ui.text.font.FontFamily p6, java.lang.String p7, long p8, androidx.compose.ui.text.style.BaselineShift p9, androidx.compose.ui.text.style.TextGeometricTransform p10, androidx.compose.ui.text.intl.LocaleList p11, long p12, androidx.compose.ui.text.style.TextDecoration p13, androidx.compose.ui.graphics.Shadow p14, androidx.compose.ui.text.PlatformSpanStyle p15, androidx.compose.ui.graphics.drawscope.DrawStyle p16, int p17, kotlin.jvm.internal.DefaultConstructorMarker p18) {
        try {
            return (androidx.compose.ui.text.SpanStyle) H_SpanStyle_new.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_TextStyle_new = findConstructor(androidx.compose.ui.text.TextStyle.class, long.class, long.class, androidx.compose.ui.text.font.FontWeight.class, androidx.compose.ui.text.font.FontStyle.class, androidx.compose.ui.text.font.FontSynthesis.class, androidx.compose.ui.text.font.FontFamily.class, java.lang.String.class, long.class, androidx.compose.ui.text.style.BaselineShift.class, androidx.compose.ui.text.style.TextGeometricTransform.class, androidx.compose.ui.text.intl.LocaleList.class, long.class, androidx.compose.ui.text.style.TextDecoration.class, androidx.compose.ui.graphics.Shadow.class, androidx.compose.ui.graphics.drawscope.DrawStyle.class, int.class, int.class, long.class, androidx.compose.ui.text.style.TextIndent.class, androidx.compose.ui.text.PlatformTextStyle.class, androidx.compose.ui.text.style.LineHeightStyle.class, int.class, int.class, androidx.compose.ui.text.style.TextMotion.class, int.class, kotlin.jvm.internal.DefaultConstructorMarker.class);

    /** Calls the synthetic constructor {@code TextStyle(long, long, FontWeight, FontStyle, FontSynthesis, FontFamily, String, long, BaselineShift, TextGeometricTransform, LocaleList, long, TextDecoration, Shadow, DrawStyle, int, int, long, TextIndent, PlatformTextStyle, LineHeightStyle, int, int, TextMotion, int, DefaultConstructorMarker)}. */
    public static androidx.compose.ui.text.TextStyle TextStyle_new(long p0, long p1, androidx.compose.ui.text.font.FontWeight p2, androidx.compose.ui.text.font.FontStyle p3, androidx.compose.ui.text.font.FontSynthesis p4, androidx.compose.ui.text.font.FontFamily p5, java.lang.String p6, long p7, androidx.compose.ui.text.style.BaselineShift p8, androidx.compose.ui.text.style.TextGeometricTransform p9, androidx.compose.ui.text.intl.LocaleList p10, long p11, androidx.compose.ui.text.style.TextDecoration p12, androidx.compose.ui.graphics.Shadow p13, androidx.compose.ui.graphics.drawscope.DrawStyle p14, int p15, int p16, long p17, androidx.compose.ui.text.style.TextIndent p18, androidx.compose.ui.text.PlatformTextStyle p19, androidx.compose.ui.text.style.LineHeightStyle p20, int p21, int p22, androidx.compose.ui.text.style.TextMotion p23, int p24, kotlin.jvm.internal.DefaultConstructorMarker p25) {
        try {
            return (androidx.compose.ui.text.TextStyle) H_TextStyle_new.invokeExact(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final MethodHandle H_LineHeightStyle_new = findConstructor(androidx.compose.ui.text.style.LineHeightStyle.class, float.class, int.class, kotlin.jvm.internal.DefaultConstructorMarker.class);

    /** Calls the synthetic constructor {@code LineHeightStyle(float, int, DefaultConstructorMarker)}. */
    public static androidx.compose.ui.text.style.LineHeightStyle LineHeightStyle_new(float p0, int p1, kotlin.jvm.internal.DefaultConstructorMarker p2) {
        try {
            return (androidx.compose.ui.text.style.LineHeightStyle) H_LineHeightStyle_new.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
