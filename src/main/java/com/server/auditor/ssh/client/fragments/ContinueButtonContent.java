/*
 * Supplies the label inside the accent continue button of the entities-to-share screen, reading
 * the UI state captured at construction. While the state reports work in progress it shows a
 * progress indicator. Otherwise it counts the selected items across all selection groups and shows
 * either a count-bearing label or the plain continue title. Compose calls it through invoke, which
 * unboxes the change flags and forwards them to drawButtonLabel.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.compose.material3.TextKt;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultEntitiesToShareScreenViewModel;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import progress.ProgressIndicatorKt;

import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;

import kotlin.collections.CollectionsKt;
import compose.mangled.Mangled;

final class ContinueButtonContent implements Function3 {
    /**
     * View model state read on every run of drawButtonLabel. The field is final, so a different
     * state reaches this label only through a new instance.
     */
    final SetupTeamVaultEntitiesToShareScreenViewModel.UiState state;

    ContinueButtonContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState uiState) {
        this.state = uiState;
    }

    public final void drawButtonLabel(RowScope $this$AccentTermiusButton, Composer composer, int it) {
        Intrinsics.checkNotNullParameter($this$AccentTermiusButton, "$this$AccentTermiusButton");
        // Bits in it report whether the row scope changed. When they say nothing changed and the
        // composer allows skipping, the earlier output is kept and nothing below runs.
        if ((it & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1467751836, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.ScreenContent.<anonymous>.<anonymous>.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:379)");
            }
            if (this.state.isInProgress()) {
                composer.startReplaceGroup(180865361);
                ProgressIndicatorKt.ProgressIndicator(composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(180974667);
                // The values of selectedItems are collections, and flatten joins them so the count
                // spans every group. For example, values [a, b] and [c] give 3.
                Number count = CollectionsKt.flatten((Iterable) this.state.getSelectedItems().values()).size();
                int size = count.intValue();
                String label = null;
                // A zero count is turned into null, so the block below skips the counted label and
                // the fallback title is used.
                if (size <= 0) {
                    count = null;
                }
                composer.startReplaceGroup(-1518172007);
                if (count != null) {
                    // With 3 selected items, move_n_items is formatted with 3 as its only
                    // argument.
                    label = StringResources_androidKt.stringResource(R.string.move_n_items, new Object[]{count.intValue()}, composer, 6);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(-1518180732);
                // Without a selection the button keeps its plain continue title
                String string = label == null ? StringResources_androidKt.stringResource(R.string.continue_title, composer, 6) : label;
                composer.endReplaceGroup();
                Mangled.TextKt_Text__4IGK_g(string, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                composer.endReplaceGroup();
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    /**
     * Casts the generic arguments to the row scope, the composer and the unboxed int flags, then
     * returns Unit as the function type requires.
     */
    @Override
    public Object invoke(Object object, Object object2, Object object3) {
        this.drawButtonLabel((RowScope) object, (Composer) object2, ((Number) object3).intValue());
        return Unit.INSTANCE;
    }
}
