/*
 * Draws a Compose header row for an expandable group. The row holds a gradient-backed icon, a bold
 * title, an arrow that rotates with the expanded state, a host count pushed to the far end, and a
 * circular three-state checkbox. expandableSectionHeader folds its arguments into change flags,
 * then either emits the row or skips it. It then registers updateSectionHeader as the restart
 * callback, so the runtime can call it again with the same arguments. checkboxIconByState picks
 * the checkbox drawable for each state, and animatedValue reads the arrow's animated angle. Both
 * click handlers receive iconEnabled as their enabled flag.
 */
package app.talmelio.ui;

import androidx.compose.animation.core.AnimateAsStateKt;
import androidx.compose.animation.core.AnimationSpecKt;
import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.interaction.InteractionSourceKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.RotateKt;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.VectorResources_androidKt;
import androidx.compose.ui.state.ToggleableState;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Dp;

import com.server.auditor.ssh.client.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import typography.BrandTypographyDefaults;

import app.hostmenu.ComposeExtensionsKt;
import compose.mangled.Mangled;

/**
 * Holds only static functions and is declared abstract, so it cannot be instantiated directly.
 */
public abstract class TalmeLioSectionHeaderKt {

	/**
	 * The changed argument carries change bits the caller already knows for each parameter. The
	 * defaults argument has one bit per omitted parameter: an omitted iconEnabled becomes true,
	 * and an omitted modifier becomes Modifier.Companion. A null for any of the five checked
	 * parameters throws before composition starts.
	 */
	public static final void expandableSectionHeader(final ImageVector icon,
													 final String text,
													 boolean iconEnabled,
													 final boolean isExpanded,
													 final int animationDuration,
													 final ToggleableState toggleableState,
													 final int hostsCount,
													 final Function0 onHeaderClicked,
													 final Function0 onCheckboxClicked,
													 Modifier modifier,
													 Composer composer,
													 final int changed,
													 final int defaults) {
		Intrinsics.checkNotNullParameter(icon, "icon");
		Intrinsics.checkNotNullParameter(text, "text");
		Intrinsics.checkNotNullParameter(toggleableState, "checkmarkToggleableState");
		Intrinsics.checkNotNullParameter(onHeaderClicked, "onHeaderClicked");
		Intrinsics.checkNotNullParameter(onCheckboxClicked, "onCheckmarkClicked");

		// This restart group must be closed by endRestartGroup below on both the compose branch
		// and the skip branch.
		Composer $composer = composer.startRestartGroup(-665226072);
		int dirty;
		// Each parameter follows the same pattern. If its default bit is set, its slot is filled
		// with a fixed mark. If the caller's flags already settle the slot, it is kept. Otherwise
		// the composer is asked: for icon, 4 means changed and 2 means the same.
		if ((defaults & 1) != 0) {
			dirty = changed | 6;
		} else if ((changed & 6) == 0) {
			dirty = (($composer.changed(icon)) ? 4 : 2) | changed;
		} else {
			dirty = changed;
		}

		if ((defaults & 2) != 0) {
			dirty |= 48;
		} else if ((changed & 48) == 0) {
			dirty |= (($composer.changed(text)) ? 32 : 16);
		}

		if ((defaults & 4) != 0) {
			dirty |= 384;
		} else if ((changed & 384) == 0) {
			dirty |= (($composer.changed(iconEnabled)) ? 256 : 128);
		}

		if ((defaults & 8) != 0) {
			dirty |= 3072;
		} else if ((changed & 3072) == 0) {
			dirty |= (($composer.changed(isExpanded)) ? 2048 : 1024);
		}

		if ((defaults & 16) != 0) {
			dirty |= 24576;
		} else if ((changed & 24576) == 0) {
			dirty |= (($composer.changed(animationDuration)) ? 16384 : 8192);
		}

		if ((defaults & 32) != 0) {
			dirty |= 196608;
		} else if ((changed & 196608) == 0) {
			dirty |= (($composer.changed(toggleableState)) ? 131072 : 65536);
		}

		if ((defaults & 64) != 0) {
			dirty |= 1572864;
		} else if ((changed & 1572864) == 0) {
			dirty |= (($composer.changed(hostsCount)) ? 1048576 : 524288);
		}

		if ((defaults & 128) != 0) {
			dirty |= 12582912;
		} else if ((changed & 12582912) == 0) {
			// Lambdas are compared with changedInstance, so each new lambda instance passed in
			// counts as a change.
			dirty |= (($composer.changedInstance(onHeaderClicked)) ? 8388608 : 4194304);
		}

		if ((defaults & 256) != 0) {
			dirty |= 100663296;
		} else if ((changed & 100663296) == 0) {
			dirty |= (($composer.changedInstance(onCheckboxClicked)) ? 67108864 : 33554432);
		}

		if ((defaults & 512) != 0) {
			dirty |= 805306368;
		} else if ((changed & 805306368) == 0) {
			dirty |= (($composer.changed(modifier)) ? 536870912 : 268435456);
		}

		// Skip the body when no argument changed and the composer allows skipping
		if ((dirty & 306783379) != 306783378 || !$composer.getSkipping()) {
			// Defaults are resolved only on this branch. On the skip branch the raw values stay in
			// place, which is why the defaults mask is also forwarded to the restart callback.
			if ((defaults & 4) != 0) {
				iconEnabled = true;
			}
			if ((defaults & 512) != 0) {
				modifier = Modifier.Companion;
			}
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(-665226072, dirty, -1, "com.server.auditor.ssh.client.views.SetupTalmeLioExpandableSectionHeader (SetupTalmeLioExpandableSectionHeader.kt:58)");
			}
			// The target angle is 0 when expanded and 180 when collapsed. With an
			// animationDuration of 300, collapsing turns the arrow from 0 to 180 degrees over 300
			// ms.
			State arrowRotation = AnimateAsStateKt.animateFloatAsState(isExpanded ? (float) 0 : 180.0F, Mangled.AnimationSpecKt_tween$default(animationDuration, 0, null, 6, null), 0.0F, "arrowRotationDegree", null, $composer, 3072, 20);
			Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
			// The caller's modifier is wrapped to content height and stretched to full width.
			Modifier modifier2 = Mangled.SizeKt_fillMaxWidth$default(Mangled.SizeKt_wrapContentHeight$default(modifier, null, false, 3, null), 0.0F, 1, null);
			// On first composition rememberedValue returns the Empty marker, so a new source is
			// created and stored. Later passes get the same instance back, and the replaceable
			// group keeps that slot's position stable.
			$composer.startReplaceableGroup(-1105350370);
			Object headerInteractionSource = $composer.rememberedValue();
			Composer.Companion composerCompanion = Composer.Companion;
			if (headerInteractionSource == composerCompanion.getEmpty()) {
				headerInteractionSource = InteractionSourceKt.MutableInteractionSource();
				$composer.updateRememberedValue(headerInteractionSource);
			}
			MutableInteractionSource headerSource = (MutableInteractionSource) headerInteractionSource;
			$composer.endReplaceableGroup();
			// Clickable is applied before the padding, so the 10 dp horizontal and 15 dp vertical
			// padding is also part of the tap area.
			Modifier clickableModifier = Mangled.ClickableKt_clickable_O2vRcR0$default(modifier2, headerSource, null, iconEnabled, null, null, onHeaderClicked, 24, null);
			modifier2 = Mangled.PaddingKt_padding_VpY3zN4(clickableModifier, Mangled.Dp_constructor_impl(10), Mangled.Dp_constructor_impl(15));
			// Children are placed from the start edge and centered vertically.
			MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, $composer, 48);
			int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash($composer, 0);
			CompositionLocalMap currentComposite = $composer.getCurrentCompositionLocalMap();
			Modifier modifier3 = ComposedModifierKt.materializeModifier($composer, modifier2);
			ComposeUiNode.Companion companion = ComposeUiNode.Companion;
			Function0 factory = companion.getConstructor();
			// On first composition the factory creates a new layout node; on recomposition the
			// existing node is reused. startReusableNode is matched by endNode after the last
			// child.
			if (!($composer.getApplier() instanceof Applier)) {
				ComposablesKt.invalidApplier();
			}
			$composer.startReusableNode();
			if ($composer.getInserting()) {
				$composer.createNode(factory);
			} else {
				$composer.useNode();
			}

			Composer updater = Mangled.Updater_constructor_impl($composer);
			Mangled.Updater_set_impl(updater, measurePolicy, companion.getSetMeasurePolicy());
			Mangled.Updater_set_impl(updater, currentComposite, companion.getSetResolvedCompositionLocals());
			Function2 function = companion.getSetCompositeKeyHash();
			// The key hash is applied only on insertion or when it differs from the remembered
			// value, which avoids repeating the setter.
			if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
				updater.updateRememberedValue(compositeKeyHash);
				updater.apply(compositeKeyHash, function);
			}

			Mangled.Updater_set_impl(updater, modifier3, companion.getSetModifier());
			RowScopeInstance rowScopeInstance = RowScopeInstance.INSTANCE;
			// The icon is tinted white and drawn inside a 25 dp box with a blue-to-green gradient
			// and 5 dp rounded corners. Inner padding of 5 dp leaves 25 − 2×5 = 15 dp for the
			// glyph.
			ColorFilter colorFilter = Mangled.ColorFilter_Companion_tint_xETnrds$default(ColorFilter.Companion, Mangled.Color_Companion_getWhite_0d7_KjU(Color.Companion), 0, 2, null);
			Modifier.Companion modifierCompanion = Modifier.Companion;
			Modifier modifier4 = Mangled.SizeKt_size_3ABfNKs(modifierCompanion, Mangled.Dp_constructor_impl(25));
			Brush brush = Mangled.Brush_Companion_linearGradient_mHitzGk$default(Brush.Companion, CollectionsKt.listOf(new Color[]{Mangled.Color_box_impl(ColorResources_androidKt.colorResource(R.color.palette_blue, $composer, 6)), Mangled.Color_box_impl(ColorResources_androidKt.colorResource(R.color.palette_green, $composer, 6))}), 0L, 0L, 0, 14, null);
			float iconPadding = 5;
			// dirty & 14 passes icon's change bits through to Image.
			ImageKt.Image(icon, null, Mangled.PaddingKt_padding_3ABfNKs(Mangled.BackgroundKt_background$default(modifier4, brush, Mangled.RoundedCornerShapeKt_RoundedCornerShape_0680j_4(Mangled.Dp_constructor_impl(iconPadding)), 0.0F, 4, null), Mangled.Dp_constructor_impl(iconPadding)), null, null, 0.0F, colorFilter, $composer, dirty & 14 | 1572912, 56);
			SpacerKt.Spacer(Mangled.SizeKt_width_3ABfNKs(modifierCompanion, Mangled.Dp_constructor_impl(10)), $composer, 6);
			TextStyle style = BrandTypographyDefaults.getBrandTypography().getBody1();
			// Shifting dirty right by 3 moves text's slot into the first position for Text.
			Mangled.TextKt_Text__4IGK_g(text, null, 0L, 0L, null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, style, $composer, (dirty >> 3) & 14 | 196608, 1572864, 65502);
			SpacerKt.Spacer(Mangled.SizeKt_width_3ABfNKs(modifierCompanion, Mangled.Dp_constructor_impl(10)), $composer, 6);
			ImageVector expandIcon = VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_expand_less, $composer, 54);
			long tint = ComposeExtensionsKt.colorAttribute(16842808, $composer, 6);
			// The angle is read from the State at this point, so the arrow updates while the
			// animation runs. The tint comes from a fixed theme attribute id.
			Mangled.IconKt_Icon_ww6aTOc(expandIcon, null, RotateKt.rotate(modifierCompanion, animatedValue(arrowRotation)), tint, $composer, 48, 0);
			// The weight-1 spacer takes the remaining width, which pushes the count and the
			// checkbox to the end of the row.
			SpacerKt.Spacer(Mangled.RowScope_weight$default(rowScopeInstance, modifierCompanion, 1.0F, false, 2, null), $composer, 0);
			// The count is shown as plain decimal text, for example 12 becomes "12", in the same
			// attribute color as the arrow.
			Mangled.TextKt_Text__4IGK_g(String.valueOf(hostsCount), modifierCompanion, ComposeExtensionsKt.colorAttribute(16842808, $composer, 6), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 48, 0, 131064);
			SpacerKt.Spacer(Mangled.SizeKt_width_3ABfNKs(modifierCompanion, Mangled.Dp_constructor_impl(10)), $composer, 6);
			// Shifting dirty right by 15 moves toggleableState's slot into the first position.
			ImageVector checkboxIcon = checkboxIconByState(toggleableState, $composer, (dirty >> 15) & 14);
			Modifier checkboxModifier = Mangled.SizeKt_size_3ABfNKs(modifierCompanion, Mangled.Dp_constructor_impl(16));
			// The checkbox keeps its own remembered interaction source under a separate group key,
			// apart from the row's source.
			$composer.startReplaceableGroup(-1925391011);
			Object interactionSource = $composer.rememberedValue();
			if (interactionSource == composerCompanion.getEmpty()) {
				interactionSource = InteractionSourceKt.MutableInteractionSource();
				$composer.updateRememberedValue(interactionSource);
			}
			MutableInteractionSource checkboxSource = (MutableInteractionSource) interactionSource;
			$composer.endReplaceableGroup();
			ImageKt.Image(checkboxIcon, null, Mangled.ClickableKt_clickable_O2vRcR0$default(checkboxModifier, checkboxSource, null, iconEnabled, null, null, onCheckboxClicked, 24, null), null, null, 0.0F, null, $composer, 48, 120);
			$composer.endNode();
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventEnd();
			}
		} else {
			$composer.skipToGroupEnd();
		}

		// A non-null scope means the runtime may need to recompose this function later, so a
		// restart lambda is registered with it.
		ScopeUpdateScope scopeUpdateScope = $composer.endRestartGroup();
		if (scopeUpdateScope != null) {
			// iconEnabled and modifier are reassigned above, so they are copied into final locals
			// before the lambda captures them.
			final boolean enabled = iconEnabled;
			final Modifier resolvedModifier = modifier;
			scopeUpdateScope.updateScope((scopeComposer, scopeFlags) -> updateSectionHeader(icon, text, enabled, isExpanded, animationDuration, toggleableState, hostsCount, onHeaderClicked, onCheckboxClicked, resolvedModifier, changed, defaults, (Composer) scopeComposer, (Integer) scopeFlags));
		}
	}

	/**
	 * Unboxes the animated Float held by the State.
	 */
	private static final float animatedValue(State<Float> state) {
		return ((Number)state.getValue()).floatValue();
	}

	/**
	 * Wrapped in its own replaceable group, so the vectorResource call keeps a stable slot
	 * whichever drawable is chosen.
	 */
	private static final ImageVector checkboxIconByState(ToggleableState state, Composer composer, int changed) {
		ImageVector icon;
		int iconRes;
		composer.startReplaceableGroup(-1998025496);

		if (ComposerKt.isTraceInProgress()) {
			ComposerKt.traceEventStart(-1998025496, changed, -1, "com.server.auditor.ssh.client.views.getCheckboxIconByState (SetupTalmeLioExpandableSectionHeader.kt:148)");
		}

		switch (state) {
			case On:
				iconRes = R.drawable.ic_circle_checkbox_checked;
				break;
			case Indeterminate:
				iconRes = R.drawable.ic_circle_checkbox_indeterminate;
				break;
			case Off:
				iconRes = R.drawable.ic_circle_checkbox_unchecked;
				break;
			// Any value outside the three handled cases throws.
			default:
				throw new NoWhenBranchMatchedException();
		}
		icon = VectorResources_androidKt.vectorResource(ImageVector.Companion, iconRes, composer, 6);
		if (ComposerKt.isTraceInProgress()) {
			ComposerKt.traceEventEnd();
		}
		composer.endReplaceableGroup();
		return icon;
	}

	/**
	 * Called by the restart lambda registered above, and returns Unit to fit the Function2 shape.
	 * The defaults mask is passed through unchanged, so omitted iconEnabled and modifier values
	 * are re-defaulted even though their resolved values are also passed.
	 */
	private static final Unit updateSectionHeader(ImageVector icon,
												  String text,
												  boolean iconEnabled,
												  boolean isExpanded,
												  int animationDuration,
												  ToggleableState toggleableState,
												  int hostsCount,
												  Function0 onHeaderClicked,
												  Function0 onCheckboxClicked,
												  Modifier modifier,
												  int changed,
												  int defaults,
												  Composer composer,
												  int scopeFlags) {
		// Recompose with the original arguments, forcing this scope to run again
		expandableSectionHeader(
				icon,
				text,
				iconEnabled,
				isExpanded,
				animationDuration,
				toggleableState,
				hostsCount,
				onHeaderClicked,
				onCheckboxClicked,
				modifier,
				composer,
				RecomposeScopeImplKt.updateChangedFlags(changed | 1),
				defaults);

		return Unit.INSTANCE;
	}
}
