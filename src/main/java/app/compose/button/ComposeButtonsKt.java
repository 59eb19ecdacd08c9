/*
 * Provides Compose button functions built on one base. appButton resolves its defaults, provides
 * the button size as the minimum interactive size, and draws a Material Button whose content is
 * wrapped by AppButtonInnerContent. accentAppButton supplies a colorPrimary background, and
 * transparentAppButton supplies transparent colors under a theme-dependent ripple; both leave
 * shape, elevation, border, padding and interaction source to appButton's defaults. Each of these
 * composables opens a restart group, builds dirty flags from changed and defaultFlags to decide
 * whether it may skip, and after endRestartGroup() registers a rerun. The rerun calls the same
 * function again with bit 0 of changed set. circularProgressButtonIndicator draws a small progress
 * spinner in the inactive color.
 */
package app.compose.button;

import app.hostmenu.ComposeExtensionsKt;

import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonElevation;
import androidx.compose.material3.RippleConfiguration;

import com.server.auditor.ssh.client.R;

import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.CompositionLocalKt;

import kotlin.jvm.functions.Function3;

import androidx.compose.ui.unit.Dp;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.DarkThemeKt;

import androidx.compose.ui.Modifier;

import kotlin.Unit;

import androidx.compose.foundation.layout.PaddingValues;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.Shape;
import compose.mangled.Mangled;

public abstract class ComposeButtonsKt {

    /**
     * AppButtonLambda.invoke enters here. bits is not used; the rerun takes its flags from the
     * stored changed value instead.
     */
    public static Unit invokeAppButton(kotlin.jvm.functions.Function0 onClick, Modifier modifier, boolean enabled, Shape shape,
                                       androidx.compose.material3.ButtonColors colors, ButtonElevation elevation, BorderStroke border, PaddingValues contentPadding,
                                       androidx.compose.foundation.interaction.MutableInteractionSource interactionSource, Function3 content, int changed, int defaultFlags,
                                       Composer composer, int bits) {
        return recomposeAppButton(onClick, modifier, enabled, shape, colors, elevation, border, contentPadding,
            interactionSource, content, changed, defaultFlags, composer, bits);
    }

    /**
     * Draws a circular progress indicator of size 20 with stroke width 3, colored from the theme's
     * colorInactive attribute. The function takes no inputs, so a changed of 0 carries no reason
     * to redraw.
     */
    public static final void circularProgressButtonIndicator(Composer composer, final int changed) {
        // The restart group opened here is closed by endRestartGroup() below on both the skip and
        // the draw path.
        Composer restarted = composer.startRestartGroup(-1800164934);
        // With no changed flags and getSkipping() true, drawing is skipped and the previous output is kept.
        if (changed == 0 && restarted.getSkipping()) {
            restarted.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1800164934, changed, -1, "com.server.auditor.ssh.client.ui.theme.TermiusCircularProgressButtonIndicator (ComposeButton.kt:49)");
            }
            long color = ComposeExtensionsKt.colorAttribute(com.server.auditor.ssh.client.R.attr.colorInactive, restarted, 6);
            float strokeWidth = Mangled.Dp_constructor_impl(3);
            Mangled.ProgressIndicatorKt_CircularProgressIndicator_LxG7B9w(Mangled.SizeKt_size_3ABfNKs(Modifier.Companion, Mangled.Dp_constructor_impl(20)), color, strokeWidth, 0L, 0, restarted, 390, 24);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // Registers a rerun only when endRestartGroup() returns a scope. The rerun reuses the same changed
        // value.
        ScopeUpdateScope scope = restarted.endRestartGroup();
        if (scope != null) {
            scope.updateScope(
                (scopeComposer, scopeChanged) -> recomposeCircularProgressButtonIndicator(changed, (Composer) scopeComposer, (Integer) scopeChanged)
            );
        }
    }

    /**
     * bits is ignored. The flags passed on are updateChangedFlags(changed | 1), so the rerun is
     * called with bit 0 set and the changed == 0 skip test does not apply to it.
     */
    private static final Unit recomposeCircularProgressButtonIndicator(final int changed, Composer composer, final int bits) {
        circularProgressButtonIndicator(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * defaultFlags bits 1, 2, 4 and 8 mark onClick, modifier, enabled and content as defaulted;
     * only modifier (Modifier.Companion) and enabled (true) get a value here. changed has one
     * 3-bit slot per parameter from bit 1 up: 2 means same as last pass, 4 means changed, 6 means
     * static.
     */
    public static final void transparentAppButton(final kotlin.jvm.functions.Function0 onClick, Modifier modifier,
                                                  boolean enabled,
                                                  final Function3 content, Composer composer, final int changed, final int defaultFlags) {
        // A null onClick or content fails here, before any group is opened.
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        Intrinsics.checkNotNullParameter(content, "content");
        Composer restarted = composer.startRestartGroup(-2066972868);
        int dirty;
        // For each slot, a defaulted parameter is marked 6 (0x30, 0x180, 0xc00 in the later
        // slots). A slot the caller already filled is kept, and an empty slot is filled by
        // comparing with the last value.
        if ((defaultFlags & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restarted.changedInstance(onClick) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int modifierDefault = defaultFlags & 2;
        if (modifierDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restarted.changed(modifier) ? 32 : 16;
        }
        int enabledDefault = defaultFlags & 4;
        if (enabledDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restarted.changed(enabled) ? 256 : 128;
        }
        if ((defaultFlags & 8) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restarted.changedInstance(content) ? 2048 : 1024;
        }
        // 0x493 selects bit 0 and the low bit of each of the four slots, and 1170 requires bit 0
        // clear and all four set. For example, onClick same (2), modifier defaulted (0x30),
        // enabled same (0x80) and content same (0x400) give 0x4B2, which masks to 1170, so the
        // previous output is kept while the composer is skipping.
        if ((dirty & 0x493) == 1170 && restarted.getSkipping()) {
            restarted.skipToGroupEnd();
        } else {
            // Defaults are filled in only on the drawing path. On the skip path, modifier and
            // enabled stay as passed and are captured that way for the rerun.
            if (modifierDefault != 0) {
                modifier = Modifier.Companion;
            }
            if (enabledDefault != 0) {
                enabled = true;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2066972868, dirty, -1, "com.server.auditor.ssh.client.ui.theme.TransparentTermiusButton (ComposeButton.kt:204)");
            }
            // Primary colors in dark theme, secondary colors otherwise.
            RippleConfiguration localColors = DarkThemeKt.isSystemInDarkTheme(restarted, 0) ? ComposeButtonDefaults.INSTANCE.getPrimaryColors() : ComposeButtonDefaults.INSTANCE.getSecondaryColors();
            // Copied into finals so the anonymous lambda below can capture them.
            final Modifier buttonModifier = modifier;
            final boolean buttonEnabled = enabled;
            // The ripple goes through LocalRippleConfiguration, so it applies to the Button drawn
            // inside this lambda, which is remembered under key 1067135996.
            CompositionLocalKt.CompositionLocalProvider(androidx.compose.material3.RippleKt.getLocalRippleConfiguration().provides(localColors), (kotlin.jvm.functions.Function2) androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(1067135996, true, new kotlin.jvm.functions.Function2() {
                public final void render(Composer innerComposer, int innerChanged) {
                    if ((innerChanged & 3) == 2 && innerComposer.getSkipping()) {
                        innerComposer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1067135996, innerChanged, -1, "com.server.auditor.ssh.client.ui.theme.TransparentTermiusButton.<anonymous> (ComposeButton.kt:211)");
                        }
                        ComposeButtonDefaults buttonDefaults = ComposeButtonDefaults.INSTANCE;
                        Color.Companion colorCompanion = Color.Companion;
                        // Colors mask 8 keeps a transparent background, the current
                        // LocalContentColor as the text color and a transparent disabled
                        // background, and reads only the disabled text color from resources.
                        // changed 0 passes no slot information, and 488 leaves shape, elevation,
                        // border, padding and interaction source to appButton.
                        appButton(onClick, buttonModifier, buttonEnabled, null,
                            buttonDefaults.appButtonColors(Mangled.Color_Companion_getTransparent_0d7_KjU(colorCompanion), Mangled.Color_unbox_impl((Color) innerComposer.consume(androidx.compose.material3.ContentColorKt.getLocalContentColor())), Mangled.Color_Companion_getTransparent_0d7_KjU(colorCompanion), 0L, innerComposer, 24966, 8), null, null,
                            null, null, content, innerComposer, 0, 488);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object o1, Object o2) {
                    render((Composer) o1, ((Number) o2).intValue());
                    return Unit.INSTANCE;
                }
            }, restarted, 54), restarted, ProvidedValue.$stable | 0x30);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // The rerun captures the modifier and enabled as possibly defaulted above but still passes
        // the original defaultFlags, so those two defaults are applied again on the rerun.
        final Modifier modifier2 = modifier;
        final boolean enabled2 = enabled;
        ScopeUpdateScope scope = restarted.endRestartGroup();
        if (scope != null) {
            scope.updateScope((scopeComposer, scopeChanged) -> recomposeTransparentAppButton(onClick, modifier2, enabled2, content, changed, defaultFlags, (Composer) scopeComposer, (Integer) scopeChanged));
        }
    }

    private static final Unit recomposeTransparentAppButton(final kotlin.jvm.functions.Function0 onClick,
                                                            final Modifier modifier, final boolean enabled,
                                                            final Function3 content, final int changed,
                                                            final int defaultFlags, Composer composer, final int bits) {
        // bits is ignored; bit 0 is set on the stored changed value before it goes through
        // updateChangedFlags.
        transparentAppButton(onClick, modifier, enabled, content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaultFlags);
        return Unit.INSTANCE;
    }


    /**
     * Uses the same flag handling as transparentAppButton but calls appButton directly, with a
     * background read from the colorPrimary theme attribute; no ripple is provided.
     */
    public static final void accentAppButton(final kotlin.jvm.functions.Function0 onClick, Modifier modifier, boolean enabled,
                                             final Function3 content, Composer composer, final int changed, final int defaultFlags) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        Intrinsics.checkNotNullParameter(content, "content");
        Composer restarted = composer.startRestartGroup(1458343248);
        if ((defaultFlags & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restarted.changedInstance(onClick) ? 4 : 2) | changed;
        }
        int modifierDefault = defaultFlags & 2;
        // modifier2 holds the modifier used both for drawing and for the rerun. It becomes
        // Modifier.Companion only when the modifier was defaulted and the function does not skip.
        Modifier modifier2;
        if (modifierDefault != 0) {
            dirty |= 0x30;
            modifier2 = modifier;
        } else if ((changed & 0x30) == 0) {
            modifier2 = modifier;
            dirty |= restarted.changed(modifier) ? 32 : 16;
        } else {
            modifier2 = modifier;
        }
        int enabledDefault = defaultFlags & 4;
        if (enabledDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restarted.changed(enabled) ? 256 : 128;
        }
        if ((defaultFlags & 8) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restarted.changedInstance(content) ? 2048 : 1024;
        }
        // Uses the same test and numbers as in transparentAppButton: bit 0 clear and the four
        // slots each same or static.
        if ((dirty & 0x493) == 1170 && restarted.getSkipping()) {
            restarted.skipToGroupEnd();
        } else {
            if (modifierDefault != 0) {
                modifier2 = Modifier.Companion;
            }
            if (enabledDefault != 0) {
                enabled = true;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1458343248, dirty, -1, "com.server.auditor.ssh.client.ui.theme.AccentTermiusButton (ComposeButton.kt:72)");
            }
            // Colors mask 14 keeps only the background and reads the text and both disabled colors
            // from resources. The onClick, modifier and enabled slots pass through in place, while
            // dirty << 18 & 0x70000000 moves the content slot from bits 10-12 to bits 28-30, where
            // appButton reads it; for example, 0x400 becomes 0x10000000. 488 defaults shape,
            // elevation, border, padding and interaction source, but not colors.
            appButton(onClick, modifier2, enabled, null, ComposeButtonDefaults.INSTANCE.appButtonColors(ComposeExtensionsKt.colorAttribute(R.attr.colorPrimary, restarted, 6), 0L, 0L, 0L, restarted, 24576, 14), null, null,
                null, null, content, restarted, dirty & 0xe | dirty & 0x70 | dirty & 0x380 | dirty << 18 & 0x70000000, 488);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restarted.endRestartGroup();
        if (scope != null) {
            final Modifier modifier3 = modifier2;
            final boolean enabled3 = enabled;
            scope.updateScope((scopeComposer, scopeChanged) -> recomposeAccentAppButton(onClick, modifier3, enabled3, content, changed, defaultFlags, (Composer) scopeComposer, (Integer) scopeChanged));
        }
    }

    private static final Unit recomposeAccentAppButton(final kotlin.jvm.functions.Function0 onClick,
                                                       final Modifier modifier, final boolean enabled,
                                                       final Function3 content, final int changed,
                                                       final int defaultFlags, Composer composer,
                                                       final int bits) {
        accentAppButton(onClick, modifier, enabled, content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaultFlags);
        return Unit.INSTANCE;
    }

    /**
     * Draws the base button. defaultFlags bits 1 through 0x200 mark, in order, onClick, modifier,
     * enabled, shape, colors, elevation, border, contentPadding, interactionSource and content as
     * defaulted. changed has a 3-bit slot for each from bit 1 up, and bit 0 marks a rerun. The
     * current* variables end up holding the values actually used, and AppButtonLambda stores them
     * for the rerun.
     */
    public static final void appButton(final kotlin.jvm.functions.Function0 onClick, Modifier modifier, boolean enabled,
                                       Shape shape, androidx.compose.material3.ButtonColors colors, ButtonElevation elevation,
                                       BorderStroke border, PaddingValues contentPadding,
                                       androidx.compose.foundation.interaction.MutableInteractionSource interactionSource,
                                       final Function3 content,
                                       Composer composer, int changed, int defaultFlags) {
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        Intrinsics.checkNotNullParameter(content, "content");
        Composer restarted = composer.startRestartGroup(902271866);
        // Changed-flag bookkeeping used by the composer to skip recomposition.
        int dirty;
        // Each slot follows the same rule: a defaulted parameter is marked static, a slot the
        // caller filled is kept, and an empty slot is compared with the last value, giving 4 when
        // changed and 2 when the same.
        if ((defaultFlags & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restarted.changedInstance(onClick) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int modifierDefault = defaultFlags & 2;
        if (modifierDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restarted.changed(modifier) ? 32 : 16;
        }
        int enabledDefault = defaultFlags & 4;
        if (enabledDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restarted.changed(enabled) ? 256 : 128;
        }
        Shape currentShape;
        // Unlike the other parameters, a defaulted shape, colors or elevation is marked only as
        // same (1024, 8192 or 65536), not static. Its slot is cleared further down once its value
        // is set.
        if ((changed & 0xc00) == 0) {
            int shapeBits;
            if ((defaultFlags & 8) == 0) {
                currentShape = shape;
                if (restarted.changed(shape)) {
                    shapeBits = 2048;
                } else {
                    shapeBits = 1024;
                }
            } else {
                currentShape = shape;
                shapeBits = 1024;
            }
            dirty |= shapeBits;
        } else {
            currentShape = shape;
        }
        androidx.compose.material3.ButtonColors currentColors;
        if ((changed & 0x6000) == 0) {
            int colorsBits;
            if ((defaultFlags & 0x10) == 0) {
                currentColors = colors;
                if (restarted.changed(colors)) {
                    colorsBits = 16384;
                } else {
                    colorsBits = 8192;
                }
            } else {
                currentColors = colors;
                colorsBits = 8192;
            }
            dirty |= colorsBits;
        } else {
            currentColors = colors;
        }
        ButtonElevation currentElevation;
        if ((0x30000 & changed) == 0) {
            int elevationBits;
            if ((defaultFlags & 0x20) == 0) {
                currentElevation = elevation;
                if (restarted.changed(elevation)) {
                    elevationBits = 131072;
                } else {
                    elevationBits = 65536;
                }
            } else {
                currentElevation = elevation;
                elevationBits = 65536;
            }
            dirty |= elevationBits;
        } else {
            currentElevation = elevation;
        }
        int borderDefault = defaultFlags & 0x40;
        if (borderDefault != 0) {
            dirty |= 0x180000;
        } else if ((0x180000 & changed) == 0) {
            dirty |= restarted.changed(border) ? 1048576 : 524288;
        }
        int paddingDefault = defaultFlags & 0x80;
        if (paddingDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= restarted.changed(contentPadding) ? 8388608 : 4194304;
        }
        int interactionSourceDefault = defaultFlags & 0x100;
        androidx.compose.foundation.interaction.MutableInteractionSource currentInteractionSource;
        // The passed interactionSource is kept even when defaulted; the remembered default
        // replaces it only in the default-computing branch.
        if (interactionSourceDefault != 0) {
            dirty |= 0x6000000;
            currentInteractionSource = interactionSource;
        } else {
            currentInteractionSource = interactionSource;
            if ((changed & 0x6000000) == 0) {
                dirty |= restarted.changed(interactionSource) ? 67108864 : 33554432;
            }
        }
        if ((defaultFlags & 0x200) != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= restarted.changedInstance(content) ? 536870912 : 268435456;
        }
        Modifier currentModifier;
        BorderStroke currentBorder;
        PaddingValues currentPadding;
        // 0x12492493 selects bit 0 and the low bit of all ten slots. Skipping needs bit 0 clear
        // and every argument same or static, so a single changed argument (slot value 4) draws
        // again.
        if ((0x12492493 & dirty) == 306783378 && restarted.getSkipping()) {
            restarted.skipToGroupEnd();
            currentModifier = modifier;
            currentBorder = border;
            currentPadding = contentPadding;
        } else {
            // startDefaults() here must be matched by endDefaults() below, on both branches.
            restarted.startDefaults();
            // When bit 1 of changed is set and getDefaultsInvalid() is false, the arguments passed in are kept and
            // no defaults are recomputed. The slots of any defaulted shape, colors or elevation
            // are cleared.
            if ((changed & 1) != 0 && !restarted.getDefaultsInvalid()) {
                restarted.skipToGroupEnd();
                if ((defaultFlags & 8) != 0) {
                    dirty &= ~0x1c00;
                }
                if ((defaultFlags & 0x10) != 0) {
                    dirty &= ~0xe000;
                }
                if ((defaultFlags & 0x20) != 0) {
                    dirty &= ~0x70000;
                }
                currentModifier = modifier;
                currentBorder = border;
                currentPadding = contentPadding;
                currentInteractionSource = interactionSource;
            } else {
                // In this branch, each parameter flagged in defaultFlags gets its default. The
                // dirty slots of shape, colors and elevation are zeroed so that the resolved
                // values are no longer reported as same.
                currentModifier = modifierDefault != 0 ? Modifier.Companion : modifier;
                if (enabledDefault != 0) {
                    enabled = true;
                }
                if ((defaultFlags & 8) != 0) {
                    currentShape = ComposeButtonDefaults.INSTANCE.buttonShape(restarted, 6);
                    dirty &= ~0x1c00;
                }
                if ((defaultFlags & 0x10) != 0) {
                    // Mask 15 takes all four colors from color resources.
                    currentColors = ComposeButtonDefaults.INSTANCE.appButtonColors(0L, 0L, 0L, 0L, restarted, 24576, 15);
                    dirty &= ~0xe000;
                }
                if ((defaultFlags & 0x20) != 0) {
                    currentElevation = Mangled.ButtonDefaults_buttonElevation_R_JCAzs(ButtonDefaults.INSTANCE, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, restarted, ButtonDefaults.$stable << 15, 31);
                    dirty &= ~0x70000;
                }
                if (borderDefault != 0) {
                    // A defaulted border is null, so the Button is drawn without a border.
                    currentBorder = null;
                } else {
                    currentBorder = border;
                }
                if (paddingDefault != 0) {
                    // The default padding is built from the values 24 and 0 dp.
                    currentPadding = Mangled.PaddingKt_PaddingValues_YgX7TsA(Mangled.Dp_constructor_impl(24), Mangled.Dp_constructor_impl(0));
                } else {
                    currentPadding = contentPadding;
                }
                // The default interactionSource is created once and stored with updateRememberedValue(). Later passes
                // read it back from rememberedValue() instead of creating a new one.
                if (interactionSourceDefault != 0) {
                    restarted.startReplaceGroup(-537103836);
                    Object rememberedValue = restarted.rememberedValue();
                    if (rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = androidx.compose.foundation.interaction.InteractionSourceKt.MutableInteractionSource();
                        restarted.updateRememberedValue(rememberedValue);
                    }
                    currentInteractionSource = (androidx.compose.foundation.interaction.MutableInteractionSource) rememberedValue;
                    restarted.endReplaceGroup();
                } else {
                    currentInteractionSource = interactionSource;
                }
            }
            restarted.endDefaults();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(902271866, dirty, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton (ComposeButton.kt:283)");
            }
            // Provides the default button size through a composition local.
            ProvidedValue buttonSizeValue = androidx.compose.material3.InteractiveComponentSizeKt.getLocalMinimumInteractiveComponentSize().provides(Mangled.Dp_box_impl(ComposeButtonDefaults.INSTANCE.getButtonSize()));
            // Copied into finals for capture by the content lambda; they hold the values resolved
            // in this pass.
            final Modifier buttonModifier = currentModifier;
            final boolean buttonEnabled = enabled;
            final Shape buttonShape = currentShape;
            final androidx.compose.material3.ButtonColors buttonColors = currentColors;
            final ButtonElevation buttonElevation = currentElevation;
            final BorderStroke buttonBorder = currentBorder;
            final PaddingValues buttonPadding = currentPadding;
            final androidx.compose.foundation.interaction.MutableInteractionSource buttonInteractionSource = currentInteractionSource;
            // The Button is drawn inside CompositionLocalProvider so the minimum interactive size
            // provided above applies to it; the lambda is remembered under key -2023282630.
            CompositionLocalKt.CompositionLocalProvider(buttonSizeValue, (kotlin.jvm.functions.Function2) androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-2023282630, true, new kotlin.jvm.functions.Function2() {
                public final void render(Composer innerComposer, int innerChanged) {
                    if ((innerChanged & 3) == 2 && innerComposer.getSkipping()) {
                        innerComposer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-2023282630, innerChanged, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton.<anonymous> (ComposeButton.kt:287)");
                        }
                        // Draws with the resolved border.
                        androidx.compose.material3.ButtonKt.Button(onClick, Mangled.SizeKt_defaultMinSize_VpY3zN4$default(buttonModifier, 0.0F, ComposeButtonDefaults.INSTANCE.getButtonSize(), 1, null), buttonEnabled, buttonShape, buttonColors, buttonElevation,
                            buttonBorder, buttonPadding, buttonInteractionSource, (Function3) androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(1020161066, true, new AppButtonInnerContent(content), innerComposer, 54), innerComposer, 805306368, 0);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object o1, Object o2) {
                    render((Composer) o1, ((Number) o2).intValue());
                    return Unit.INSTANCE;
                }
            }, restarted, 54), restarted, ProvidedValue.$stable | 0x30);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // This runs on both the skip and the draw path, so a rerun is registered either way. After
        // a skip, the stored shape, colors, elevation and interaction source are the raw
        // arguments.
        ScopeUpdateScope scope = restarted.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new AppButtonLambda(onClick, currentModifier, enabled, currentShape, currentColors, currentElevation, currentBorder, currentPadding, currentInteractionSource, content, changed, defaultFlags));
        }
    }

    /**
     * Reached from AppButtonLambda.invoke through invokeAppButton; bits is ignored. The stored
     * arguments are already resolved, so with bit 0 set they are reused as they are, and defaults
     * are computed again only when the composer reports them invalid.
     */
    private static final Unit recomposeAppButton(final kotlin.jvm.functions.Function0 onClick,
                                                 final Modifier modifier, final boolean enabled,
                                                 final Shape shape, final androidx.compose.material3.ButtonColors buttonColors,
                                                 final ButtonElevation elevation, final BorderStroke border,
                                                 final PaddingValues contentPadding,
                                                 final androidx.compose.foundation.interaction.MutableInteractionSource interactionSource,
                                                 final Function3 content,
                                                 final int changed, final int defaultFlags,
                                                 Composer composer, final int bits) {
        // Sets bit 1 of changed, which takes the branch at line 508 when getDefaultsInvalid() is false.
        appButton(onClick, modifier, enabled, shape, buttonColors, elevation, border, contentPadding, interactionSource, content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaultFlags);
        return Unit.INSTANCE;
    }


}
