/*
 * Draws a selectable row shown inside an animated-visibility block, with the caller's content
 * first and a circular checkbox image last. The background color sits under corners that depend on
 * rounded. The inner area is clickable with the enabled flag and onClick passed in, and a
 * remembered interaction source keeps interaction state across recompositions. The row node is
 * built by hand in a create-or-reuse sequence and filled in the order content, spacer, checkbox.
 * invoke forwards the generic arguments to drawCheckbox.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.node.ComposeUiNode;

import com.server.auditor.ssh.client.R;

import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.CompositionLocalMap;

import kotlin.jvm.functions.Function3;

import androidx.compose.ui.unit.Dp;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.animation.AnimatedVisibilityScope;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import androidx.compose.ui.res.PrimitiveResources_androidKt;
import androidx.compose.ui.res.VectorResources_androidKt;

import androidx.compose.foundation.interaction.InteractionSourceKt;

import kotlin.Unit;

import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;

import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import compose.mangled.Mangled;

final class SelectionCheckboxContent implements Function3 {
    /**
     * When set, the background rounds its bottom corners; when clear, the background is a plain
     * rectangle.
     */
    final boolean rounded;
    final boolean enabled;
    final kotlin.jvm.functions.Function0 onClick;
    /**
     * Caller's row content, invoked with the row scope before the spacer and checkbox.
     */
    final Function3 content;
    /**
     * Picks the checked or unchecked checkbox drawable.
     */
    final boolean selected;

    SelectionCheckboxContent(boolean $rounded, boolean $enabled, kotlin.jvm.functions.Function0 $onClick, Function3 $content, boolean $selected) {
        this.rounded = $rounded;
        this.enabled = $enabled;
        this.onClick = $onClick;
        this.content = $content;
        this.selected = $selected;
    }

    public final void drawCheckbox(AnimatedVisibilityScope $this$AnimatedVisibility, Composer composer, int it) {
        Intrinsics.checkNotNullParameter($this$AnimatedVisibility, "$this$AnimatedVisibility");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1058680300, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SelectableSectionContainer.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:629)");
        }
        Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
        androidx.compose.foundation.layout.Arrangement.HorizontalOrVertical arrangement = androidx.compose.foundation.layout.Arrangement.INSTANCE.getSpaceBetween();
        Modifier.Companion modifier = Modifier.Companion;
        // The horizontal edge margin is applied first, so the row fills the width left inside that
        // margin, and the background added below starts inside it.
        Modifier paddedModifier = Mangled.SizeKt_fillMaxWidth$default(Mangled.PaddingKt_padding_VpY3zN4$default(modifier, PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0.0f, 1, null);
        long background = androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.colorSetupTalmeLioExpandableContentBackground, composer, 6);
        Shape shape;
        if (this.rounded) {
            // Only the bottom corners get rounded, the top ones stay square
            float radius = SetupTalmeLioEntitiesToShareScreen.getIconSize();
            shape = Mangled.RoundedCornerShapeKt_RoundedCornerShape_a9UjIt4$default(0.0f, 0.0f, SetupTalmeLioEntitiesToShareScreen.getIconSize(), radius, 3, null);
        } else {
            shape = RectangleShapeKt.getRectangleShape();
        }
        // The 10 dp padding comes after the background, so the colored area extends 10 dp beyond
        // the content on every side.
        Modifier backgroundModifier = Mangled.PaddingKt_padding_3ABfNKs(Mangled.BackgroundKt_background_bw27NRU(paddedModifier, background, shape), Mangled.Dp_constructor_impl(10.0f));
        composer.startReplaceGroup(-803440855);
        Object interactionSource = composer.rememberedValue();
        // The interaction source is created only when the slot is empty, on first composition, and
        // the same instance is returned afterwards.
        if (interactionSource == Composer.Companion.getEmpty()) {
            interactionSource = InteractionSourceKt.MutableInteractionSource();
            composer.updateRememberedValue(interactionSource);
        }
        androidx.compose.foundation.interaction.MutableInteractionSource rememberedSource = (androidx.compose.foundation.interaction.MutableInteractionSource) interactionSource;
        composer.endReplaceGroup();
        // clickable is chained after the inner padding, so it covers the area inside the 10 dp
        // band rather than the whole colored area.
        Modifier clickableModifier = Mangled.ClickableKt_clickable_O2vRcR0$default(backgroundModifier, rememberedSource, null, this.enabled, null, null, this.onClick, 24, null);
        Function3 content = this.content;
        boolean selected = this.selected;
        // Space-between puts the content at the start and the checkbox at the end, with all
        // children centered vertically.
        androidx.compose.ui.layout.MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(arrangement, verticalAlignment, composer, 54);
        int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
        CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
        Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(composer, clickableModifier);
        ComposeUiNode.Companion uiNode = ComposeUiNode.Companion;
        kotlin.jvm.functions.Function0 factory = uiNode.getConstructor();
        if (!(composer.getApplier() instanceof androidx.compose.runtime.Applier)) {
            ComposablesKt.invalidApplier();
        }
        // On first composition a row node is created. Later runs reuse it and update only the
        // properties set below.
        composer.startReusableNode();
        if (composer.getInserting()) {
            composer.createNode(factory);
        } else {
            composer.useNode();
        }
        Composer updater = Mangled.Updater_constructor_impl(composer);
        Mangled.Updater_set_impl(updater, measurePolicy, uiNode.getSetMeasurePolicy());
        Mangled.Updater_set_impl(updater, localMap, uiNode.getSetResolvedCompositionLocals());
        kotlin.jvm.functions.Function2 setHash = uiNode.getSetCompositeKeyHash();
        // The composite key hash is pushed to the node only when the node is new or the remembered
        // hash differs.
        if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
            updater.updateRememberedValue(compositeKeyHash);
            updater.apply(compositeKeyHash, setHash);
        }
        Mangled.Updater_set_impl(updater, materializedModifier, uiNode.getSetModifier());
        content.invoke(RowScopeInstance.INSTANCE, composer, 6);
        androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_width_3ABfNKs(modifier, Mangled.Dp_constructor_impl(6.0f)), composer, 6);
        int res = selected ? R.drawable.ic_circle_checkbox_checked : R.drawable.ic_circle_checkbox_unchecked;
        // A null content description gives the checkbox image no accessibility label of its own.
        androidx.compose.foundation.ImageKt.Image(VectorResources_androidKt.vectorResource(androidx.compose.ui.graphics.vector.ImageVector.Companion, res, composer, 6), null, null, null, null, 0.0f, null, composer, 48, 124);
        // Closes the row node opened by startReusableNode, after all three children are emitted.
        composer.endNode();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object object, Object object2, Object object3) {
        this.drawCheckbox((AnimatedVisibilityScope) object, (Composer) object2, ((Number) object3).intValue());
        return Unit.INSTANCE;
    }
}
