package app.compose.button;

import b0.c_2;

import fq.p_2;
import fq.q_2;

import q.d_2;

import q0.g_2;

import s.m_2;

import t.o_2;

import x0.z4_2;

/**
 * Holds every argument of one appButton call so that the call can be run again with the same
 * values.
 */
public final class AppButtonLambda implements p_2 {

    public final fq.a_2 onClick;

    public final g_2 modifier;

    public final boolean enabled;

    public final z4_2 shape;

    public final b0.a_2 colors;

    public final c_2 elevation;

    public final o_2 contentPadding;

    public final m_2 interactionSource;

    public final q_2 content;

    /**
     * Stored unchanged, so every rerun starts from the flags of the first call.
     */
    public final int changed;

    public final int defaultFlags;

    public AppButtonLambda(fq.a_2 onClick, g_2 modifier, boolean enabled, z4_2 shape, b0.a_2 colors, c_2 elevation, d_2 border, o_2 contentPadding, m_2 interactionSource, q_2 content, int changed, int defaultFlags) {
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.shape = shape;
        this.colors = colors;
        this.elevation = elevation;
        this.contentPadding = contentPadding;
        this.interactionSource = interactionSource;
        this.content = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * o1 is the composer and o2 its flags. Border is always passed as null here.
     */
    @Override
    public final Object invoke(Object o1, Object o2) {
        return ComposeButtonsKt.invokeAppButton(onClick, modifier, enabled, shape, colors, elevation,
            null, contentPadding, interactionSource, content, changed, defaultFlags,
            (e0.m_2) o1, (Integer) o2);

    }
}
