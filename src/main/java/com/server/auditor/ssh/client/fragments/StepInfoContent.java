/*
 * Draws the heading block above the share list, chosen by the step held in the captured UI state.
 * For each of the two known steps it shows a bold step-info line, a 10 dp gap, the shared-data
 * description in body style, and a 40 dp gap, all with the horizontal screen-edge margin. The
 * steps differ only in the numbers formatted into the step-info string. Any other step throws, and
 * invoke forwards the generic arguments to drawStepInfo.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.compose.foundation.layout.SizeKt;

import androidx.compose.material3.TextKt;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultEntitiesToShareScreenViewModel;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function3;

import androidx.compose.ui.unit.Dp;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.res.PrimitiveResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;

import androidx.compose.foundation.layout.SpacerKt;

import typography.BrandTypographyDefaults;

import androidx.compose.foundation.lazy.LazyItemScope;

import androidx.compose.ui.text.TextStyle;
import compose.mangled.Mangled;

final class StepInfoContent implements Function3 {
    /**
     * UI state whose step selects the branch. It is read on each run of drawStepInfo.
     */
    final SetupTeamVaultEntitiesToShareScreenViewModel.UiState state;

    StepInfoContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state) {
        this.state = state;
    }

    public final void drawStepInfo(LazyItemScope item, Composer composer, int it) {
        Intrinsics.checkNotNullParameter(item, "$this$item");
        // When the flags report an unchanged scope and the composer allows skipping, the previous
        // block is kept.
        if ((it & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1887573109, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.ScreenContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:280)");
            }
            SetupTeamVaultEntitiesToShareScreenViewModel.Step step = this.state.getStep();
            // Steps are singletons compared by equality, so each known step has exactly one
            // matching branch.
            if (Intrinsics.areEqual(step, SetupTeamVaultEntitiesToShareScreenViewModel.Step.First.INSTANCE)) {
                composer.startReplaceGroup(-1567810454);
                // The first step formats the step-info string with 3 and 3.
                String title = StringResources_androidKt.stringResource(R.string.setup_team_vault_step_info, new Object[]{3, 3}, composer, 6);
                // Only the string lookup sits inside the replace group. The texts and spacers
                // follow outside it in the same order in both branches.
                composer.endReplaceGroup();
                TextStyle labelStyle = BrandTypographyDefaults.getBrandTypography().getBoldBody1();
                Modifier.Companion modifier = Modifier.Companion;
                // Only the horizontal edge margin is applied, and the vertical padding is left at
                // its default.
                Mangled.TextKt_Text__4IGK_g(title, Mangled.PaddingKt_padding_VpY3zN4$default(modifier, PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0x180000, 65532);
                SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(10.0f)), composer, 6);
                String desc = StringResources_androidKt.stringResource(R.string.setup_team_vault_shared_data_description, composer, 6);
                TextStyle bodyStyle = BrandTypographyDefaults.getBrandTypography().getBody1();
                Mangled.TextKt_Text__4IGK_g(desc, Mangled.PaddingKt_padding_VpY3zN4$default(modifier, PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0x180000, 65532);
                // The 40 dp gap separates this heading block from the next item in the lazy list.
                SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(40.0f)), composer, 6);
            } else {
                // For a step other than First or Second, the group is opened and closed to keep
                // the composer balanced before the exhaustiveness error is thrown. A new step
                // needs a branch here.
                if (!Intrinsics.areEqual(step, SetupTeamVaultEntitiesToShareScreenViewModel.Step.Second.INSTANCE)) {
                    composer.startReplaceGroup(-1297504517);
                    composer.endReplaceGroup();
                    throw new NoWhenBranchMatchedException();
                }
                composer.startReplaceGroup(-1567340184);
                // The second step formats the same string with 2 and 2 and otherwise repeats the
                // first branch's layout.
                String title = StringResources_androidKt.stringResource(R.string.setup_team_vault_step_info, new Object[]{2, 2}, composer, 6);
                composer.endReplaceGroup();
                TextStyle labelStyle = BrandTypographyDefaults.getBrandTypography().getBoldBody1();
                Modifier.Companion modifier = Modifier.Companion;
                Mangled.TextKt_Text__4IGK_g(title, Mangled.PaddingKt_padding_VpY3zN4$default(modifier, PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0x180000, 65532);
                SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(10.0f)), composer, 6);
                String body = StringResources_androidKt.stringResource(R.string.setup_team_vault_shared_data_description, composer, 6);
                TextStyle bodyStyle = BrandTypographyDefaults.getBrandTypography().getBody1();
                Mangled.TextKt_Text__4IGK_g(body, Mangled.PaddingKt_padding_VpY3zN4$default(modifier, PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0x180000, 65532);
                SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(40.0f)), composer, 6);
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    /**
     * Casts the scope and composer and unboxes the flags before delegating to drawStepInfo,
     * returning Unit.
     */
    @Override
    public Object invoke(Object object, Object object2, Object object3) {
        this.drawStepInfo((LazyItemScope) object, (Composer) object2, ((Number) object3).intValue());
        return Unit.INSTANCE;
    }
}
