package app.compose.button;

import app.hostmenu.ComposeExtensions;

import b0.b_2;
import b0.c_2;
import b0.r_2;

import com.amazonaws.services.s3.R;

import e0.e2_2;
import e0.h2_2;
import e0.m_2;
import e0.p_2;
import e0.t2_2;
import e0.x_2;

import fq.q_2;

import g2.h_2;

import gq.t_2;

import q.d_2;
import q.i_2;

import q0.g_2;

import sp.n0_2;

import t.o_2;

import x0.w1_2;
import x0.z4_2;

public abstract class ComposeButtonsKt {

    /**
     * Entry point used by AppButtonLambda. It only forwards to recomposeAppButton.
     */
    public static n0_2 invokeAppButton(fq.a_2 onClick, g_2 modifier, boolean enabled, z4_2 shape,
                                       b0.a_2 colors, c_2 elevation, d_2 border, o_2 contentPadding,
                                       s.m_2 interactionSource, q_2 content, int changed, int defaultFlags,
                                       m_2 composer, int bits) {
        return recomposeAppButton(onClick, modifier, enabled, shape, colors, elevation, border, contentPadding,
            interactionSource, content, changed, defaultFlags, composer, bits);
    }

    /**
     * Draws a 20-unit circular indicator with a 3-unit stroke in the colorInactive theme
     * attribute.
     */
    public static final void circularProgressButtonIndicator(m_2 composer, final int changed) {
        m_2 restarted = composer.i(-1800164934);
        // With no changed flags and j() true, drawing is skipped and the previous output is kept.
        if (changed == 0 && restarted.j()) {
            restarted.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-1800164934, changed, -1, "com.server.auditor.ssh.client.ui.theme.TermiusCircularProgressButtonIndicator (ComposeButton.kt:49)");
            }
            long color = ComposeExtensions.colorAttribute(com.server.auditor.ssh.client.R.attr.colorInactive, restarted, 6);
            float strokeWidth = h_2.j(3);
            b0.q_2.a(androidx.compose.foundation.layout.e_2.h(g_2.a_5, h_2.j(20)), color, strokeWidth, 0L, 0, restarted, 390, 24);
            if (p_2.H()) {
                p_2.P();
            }
        }
        // Registers a rerun only when l() returns a scope. The rerun reuses the same changed
        // value.
        t2_2 scope = restarted.l();
        if (scope != null) {
            scope.a(
                (scopeComposer, scopeChanged) -> recomposeCircularProgressButtonIndicator(changed, (m_2) scopeComposer, (Integer) scopeChanged)
            );
        }
    }

    private static final n0_2 recomposeCircularProgressButtonIndicator(final int changed, m_2 composer, final int bits) {
        // Sets bit 1 of the stored flags for every rerun.
        circularProgressButtonIndicator(composer, h2_2.a(changed | 1));
        return n0_2.a;
    }

    /**
     * Wraps appButton in a colour scheme picked from the theme. Bits 1, 2, 4 and 8 of defaultFlags
     * mark onClick, modifier, enabled and content as defaulted.
     */
    public static final void transparentAppButton(final fq.a_2 onClick, g_2 modifier,
                                                  boolean enabled,
                                                  final q_2 content, m_2 composer, final int changed, final int defaultFlags) {
        t_2.f(onClick, "onClick");
        t_2.f(content, "content");
        m_2 restarted = composer.i(-2066972868);
        // Each parameter has a 3-bit slot in dirty: onClick at 0, modifier at 3, enabled at 6 and
        // content at 9. Within a slot, 1 means unchanged and 2 means changed; a defaulted
        // parameter sets both.
        int dirty;
        if ((defaultFlags & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restarted.A(onClick) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int modifierDefault = defaultFlags & 2;
        if (modifierDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restarted.Q(modifier) ? 32 : 16;
        }
        int enabledDefault = defaultFlags & 4;
        if (enabledDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restarted.a(enabled) ? 256 : 128;
        }
        if ((defaultFlags & 8) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restarted.A(content) ? 2048 : 1024;
        }
        // The mask 0x493 keeps the low bit of each slot plus bit 0. It equals 1170 (0x492) only
        // when all four parameters are marked unchanged, and only then can the body be skipped.
        if ((dirty & 0x493) == 1170 && restarted.j()) {
            restarted.I();
        } else {
            // Defaults are applied after the skip test, so a skipped pass never replaces the
            // caller's values.
            if (modifierDefault != 0) {
                modifier = g_2.a_5;
            }
            if (enabledDefault != 0) {
                enabled = true;
            }
            if (p_2.H()) {
                p_2.Q(-2066972868, dirty, -1, "com.server.auditor.ssh.client.ui.theme.TransparentTermiusButton (ComposeButton.kt:204)");
            }
            // Primary colors in dark theme, secondary colors otherwise.
            r_2 localColors = i_2.a(restarted, 0) ? ComposeButtonDefaults.INSTANCE.getPrimaryColors() : ComposeButtonDefaults.INSTANCE.getSecondaryColors();
            // Copied into final locals because the anonymous render block captures them.
            final g_2 buttonModifier = modifier;
            final boolean buttonEnabled = enabled;
            // Installs localColors for everything drawn inside the block, then draws appButton
            // within it.
            x_2.a(androidx.compose.material3.a_2.a().d(localColors), m0.c_2.e(1067135996, true, new fq.p_2() {
                public final void render(m_2 innerComposer, int innerChanged) {
                    if ((innerChanged & 3) == 2 && innerComposer.j()) {
                        innerComposer.I();
                    } else {
                        if (p_2.H()) {
                            p_2.Q(1067135996, innerChanged, -1, "com.server.auditor.ssh.client.ui.theme.TransparentTermiusButton.<anonymous> (ComposeButton.kt:211)");
                        }
                        ComposeButtonDefaults buttonDefaults = ComposeButtonDefaults.INSTANCE;
                        w1_2.a_2 colorCompanion = w1_2.b;
                        // Flags 8 keep the first three colours: default background, the current
                        // content colour as text, and default disabled background. Only disabled
                        // text is read from its resource. The final 488 marks shape, elevation,
                        // border, padding and interactionSource as defaulted in appButton.
                        appButton(onClick, buttonModifier, buttonEnabled, null,
                            buttonDefaults.appButtonColors(colorCompanion.d(), ((w1_2) innerComposer.s(b0.h_2.a())).u(), colorCompanion.d(), 0L, innerComposer, 24966, 8), null, null,
                            null, null, content, innerComposer, 0, 488);
                        if (p_2.H()) {
                            p_2.P();
                        }
                    }
                }

                @Override
                public Object invoke(Object o1, Object o2) {
                    render((m_2) o1, ((Number) o2).intValue());
                    return n0_2.a;
                }
            }, restarted, 54), restarted, e2_2.i | 0x30);
            if (p_2.H()) {
                p_2.P();
            }
        }
        // The rerun receives the defaulted modifier and enabled values, not the originals.
        final g_2 modifier2 = modifier;
        final boolean enabled2 = enabled;
        t2_2 scope = restarted.l();
        if (scope != null) {
            scope.a((scopeComposer, scopeChanged) -> recomposeTransparentAppButton(onClick, modifier2, enabled2, content, changed, defaultFlags, (m_2) scopeComposer, (Integer) scopeChanged));
        }
    }

    private static final n0_2 recomposeTransparentAppButton(final fq.a_2 onClick,
                                                            final g_2 modifier, final boolean enabled,
                                                            final q_2 content, final int changed,
                                                            final int defaultFlags, m_2 composer, final int bits) {
        transparentAppButton(onClick, modifier, enabled, content, composer, h2_2.a(changed | 1), defaultFlags);
        return n0_2.a;
    }


    /**
     * Same slot layout as transparentAppButton. Only the background colour is taken from
     * colorPrimary.
     */
    public static final void accentAppButton(final fq.a_2 onClick, g_2 modifier, boolean enabled,
                                             final q_2 content, m_2 composer, final int changed, final int defaultFlags) {
        int dirty = changed;
        t_2.f(onClick, "onClick");
        t_2.f(content, "content");
        m_2 restarted = composer.i(1458343248);
        if ((defaultFlags & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restarted.A(onClick) ? 4 : 2) | changed;
        }
        int modifierDefault = defaultFlags & 2;
        g_2 modifier2;
        if (modifierDefault != 0) {
            dirty |= 0x30;
            modifier2 = modifier;
        } else if ((changed & 0x30) == 0) {
            modifier2 = modifier;
            dirty |= restarted.Q(modifier) ? 32 : 16;
        } else {
            modifier2 = modifier;
        }
        int enabledDefault = defaultFlags & 4;
        if (enabledDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restarted.a(enabled) ? 256 : 128;
        }
        if ((defaultFlags & 8) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restarted.A(content) ? 2048 : 1024;
        }
        if ((dirty & 0x493) == 1170 && restarted.j()) {
            restarted.I();
        } else {
            if (modifierDefault != 0) {
                modifier2 = g_2.a_5;
            }
            if (enabledDefault != 0) {
                enabled = true;
            }
            if (p_2.H()) {
                p_2.Q(1458343248, dirty, -1, "com.server.auditor.ssh.client.ui.theme.AccentTermiusButton (ComposeButton.kt:72)");
            }
            // Flags 14 make only the background come from the argument. The mask passes the
            // onClick, modifier and enabled slots through. Shifting by 18 moves the content slot
            // from bit 9 to bit 27, which is appButton's content slot: 0x1c00 << 18 equals
            // 0x70000000.
            appButton(onClick, modifier2, enabled, null, ComposeButtonDefaults.INSTANCE.appButtonColors(ComposeExtensions.colorAttribute(R.attr.colorPrimary, restarted, 6), 0L, 0L, 0L, restarted, 24576, 14), null, null,
                null, null, content, restarted, dirty & 0xe | dirty & 0x70 | dirty & 0x380 | dirty << 18 & 0x70000000, 488);
            if (p_2.H()) {
                p_2.P();
            }
        }
        t2_2 scope = restarted.l();
        if (scope != null) {
            final g_2 modifier3 = modifier2;
            final boolean enabled3 = enabled;
            scope.a((scopeComposer, scopeChanged) -> recomposeAccentAppButton(onClick, modifier3, enabled3, content, changed, defaultFlags, (m_2) scopeComposer, (Integer) scopeChanged));
        }
    }

    private static final n0_2 recomposeAccentAppButton(final fq.a_2 onClick,
                                                       final g_2 modifier, final boolean enabled,
                                                       final q_2 content, final int changed,
                                                       final int defaultFlags, m_2 composer,
                                                       final int bits) {
        accentAppButton(onClick, modifier, enabled, content, composer, h2_2.a(changed | 1), defaultFlags);
        return n0_2.a;
    }

    /**
     * defaultFlags bits 0x1 to 0x200 mark, in order, onClick, modifier, enabled, shape, colors,
     * elevation, border, contentPadding, interactionSource and content as defaulted.
     */
    public static final void appButton(final fq.a_2 onClick, g_2 modifier, boolean enabled,
                                       z4_2 shape, b0.a_2 colors, c_2 elevation,
                                       d_2 border, o_2 contentPadding,
                                       s.m_2 interactionSource,
                                       final q_2 content,
                                       m_2 composer, int changed, int defaultFlags) {
        t_2.f(onClick, "onClick");
        t_2.f(content, "content");
        m_2 restarted = composer.i(902271866);
        // Changed-flag bookkeeping used by the composer to skip recomposition.
        int dirty;
        if ((defaultFlags & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restarted.A(onClick) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int modifierDefault = defaultFlags & 2;
        if (modifierDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restarted.Q(modifier) ? 32 : 16;
        }
        int enabledDefault = defaultFlags & 4;
        if (enabledDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restarted.a(enabled) ? 256 : 128;
        }
        // For shape, colors and elevation a defaulted argument is marked unchanged (1024, 8192,
        // 65536) instead of having both bits set. The real default is only filled in later.
        z4_2 currentShape;
        if ((changed & 0xc00) == 0) {
            int shapeBits;
            if ((defaultFlags & 8) == 0) {
                currentShape = shape;
                if (restarted.Q(shape)) {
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
        b0.a_2 currentColors;
        if ((changed & 0x6000) == 0) {
            int colorsBits;
            if ((defaultFlags & 0x10) == 0) {
                currentColors = colors;
                if (restarted.Q(colors)) {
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
        c_2 currentElevation;
        if ((0x30000 & changed) == 0) {
            int elevationBits;
            if ((defaultFlags & 0x20) == 0) {
                currentElevation = elevation;
                if (restarted.Q(elevation)) {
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
            dirty |= restarted.Q(border) ? 1048576 : 524288;
        }
        int paddingDefault = defaultFlags & 0x80;
        if (paddingDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= restarted.Q(contentPadding) ? 8388608 : 4194304;
        }
        int interactionSourceDefault = defaultFlags & 0x100;
        s.m_2 currentInteractionSource;
        if (interactionSourceDefault != 0) {
            dirty |= 0x6000000;
            currentInteractionSource = interactionSource;
        } else {
            currentInteractionSource = interactionSource;
            if ((changed & 0x6000000) == 0) {
                dirty |= restarted.Q(interactionSource) ? 67108864 : 33554432;
            }
        }
        if ((defaultFlags & 0x200) != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= restarted.A(content) ? 536870912 : 268435456;
        }
        g_2 currentModifier;
        d_2 currentBorder;
        o_2 currentPadding;
        // 0x12492493 keeps the low bit of all ten 3-bit slots plus bit 0. The test equals
        // 306783378 (0x12492492) only when every slot reads unchanged.
        if ((0x12492493 & dirty) == 306783378 && restarted.j()) {
            restarted.I();
            currentModifier = modifier;
            currentBorder = border;
            currentPadding = contentPadding;
        } else {
            // C() here must be matched by t() below, on both branches.
            restarted.C();
            // When bit 1 of changed is set and K() is false, the arguments passed in are kept and
            // no defaults are recomputed. The slots of any defaulted shape, colors or elevation
            // are cleared.
            if ((changed & 1) != 0 && !restarted.K()) {
                restarted.I();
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
                // Fills defaults on the other branch. Each defaulted shape, colors or elevation
                // also has its dirty slot cleared.
                currentModifier = modifierDefault != 0 ? g_2.a_5 : modifier;
                if (enabledDefault != 0) {
                    enabled = true;
                }
                if ((defaultFlags & 8) != 0) {
                    currentShape = ComposeButtonDefaults.INSTANCE.buttonShape(restarted, 6);
                    dirty &= ~0x1c00;
                }
                if ((defaultFlags & 0x10) != 0) {
                    // Flags 15 take all four colours from their resources.
                    currentColors = ComposeButtonDefaults.INSTANCE.appButtonColors(0L, 0L, 0L, 0L, restarted, 24576, 15);
                    dirty &= ~0xe000;
                }
                if ((defaultFlags & 0x20) != 0) {
                    currentElevation = b_2.a.c(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, restarted, b_2.o << 15, 31);
                    dirty &= ~0x70000;
                }
                if (borderDefault != 0) {
                    currentBorder = null;
                } else {
                    currentBorder = border;
                }
                if (paddingDefault != 0) {
                    // Default padding is 24 units horizontally and 0 vertically.
                    currentPadding = androidx.compose.foundation.layout.b_2.b(h_2.j(24), h_2.j(0));
                } else {
                    currentPadding = contentPadding;
                }
                // The default interactionSource is created once and stored with p(). Later passes
                // read it back from y() instead of creating a new one.
                if (interactionSourceDefault != 0) {
                    restarted.R(-537103836);
                    Object rememberedValue = restarted.y();
                    if (rememberedValue == m_2.a.a()) {
                        rememberedValue = s.l_2.a();
                        restarted.p(rememberedValue);
                    }
                    currentInteractionSource = (s.m_2) rememberedValue;
                    restarted.L();
                } else {
                    currentInteractionSource = interactionSource;
                }
            }
            restarted.t();
            if (p_2.H()) {
                p_2.Q(902271866, dirty, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton (ComposeButton.kt:283)");
            }
            // Provides the default button size through a composition local.
            e2_2 buttonSizeValue = b0.l_2.a().d(h_2.c(ComposeButtonDefaults.INSTANCE.getButtonSize()));
            final g_2 buttonModifier = currentModifier;
            final boolean buttonEnabled = enabled;
            final z4_2 buttonShape = currentShape;
            final b0.a_2 buttonColors = currentColors;
            final c_2 buttonElevation = currentElevation;
            final o_2 buttonPadding = currentPadding;
            final s.m_2 buttonInteractionSource = currentInteractionSource;
            x_2.a(buttonSizeValue, m0.c_2.e(-2023282630, true, new fq.p_2() {
                public final void render(m_2 innerComposer, int innerChanged) {
                    if ((innerChanged & 3) == 2 && innerComposer.j()) {
                        innerComposer.I();
                    } else {
                        if (p_2.H()) {
                            p_2.Q(-2023282630, innerChanged, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton.<anonymous> (ComposeButton.kt:287)");
                        }
                        // Draws with a fixed null border, so border only affects the flags and the
                        // rerun.
                        b0.d_2.a(onClick, androidx.compose.foundation.layout.e_2.b(buttonModifier, 0.0F, ComposeButtonDefaults.INSTANCE.getButtonSize(), 1, null), buttonEnabled, buttonShape, buttonColors, buttonElevation,
                            null, buttonPadding, buttonInteractionSource, m0.c_2.e(1020161066, true, new AppButtonInnerContent(content), innerComposer, 54), innerComposer, 805306368, 0);
                        if (p_2.H()) {
                            p_2.P();
                        }
                    }
                }

                @Override
                public Object invoke(Object o1, Object o2) {
                    render((m_2) o1, ((Number) o2).intValue());
                    return n0_2.a;
                }
            }, restarted, 54), restarted, e2_2.i | 0x30);
            if (p_2.H()) {
                p_2.P();
            }
        }
        // The rerun keeps the resolved values but reuses the original changed and defaultFlags.
        t2_2 scope = restarted.l();
        if (scope != null) {
            scope.a(new AppButtonLambda(onClick, currentModifier, enabled, currentShape, currentColors, currentElevation, currentBorder, currentPadding, currentInteractionSource, content, changed, defaultFlags));
        }
    }

    private static final n0_2 recomposeAppButton(final fq.a_2 onClick,
                                                 final g_2 modifier, final boolean enabled,
                                                 final z4_2 shape, final b0.a_2 buttonColors,
                                                 final c_2 elevation, final d_2 border,
                                                 final o_2 contentPadding,
                                                 final s.m_2 interactionSource,
                                                 final q_2 content,
                                                 final int changed, final int defaultFlags,
                                                 m_2 composer, final int bits) {
        // Sets bit 1 of changed, which takes the branch at line 508 when K() is false.
        appButton(onClick, modifier, enabled, shape, buttonColors, elevation, border, contentPadding, interactionSource, content, composer, h2_2.a(changed | 1), defaultFlags);
        return n0_2.a;
    }


}
