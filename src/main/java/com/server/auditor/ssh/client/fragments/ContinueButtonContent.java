package com.server.auditor.ssh.client.fragments;

import b0.x_2;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultEntitiesToShareScreenViewModel;

import e0.m_2;
import e0.p_2;

import fq.q_2;

import gq.t_2;

import progress.ProgressIndicatorKt;

import r1.j_2;

import sp.n0_2;

import t.w_2;

import tp.s_2;

/**
 * Draws the label inside the accent continue button: a progress indicator while loading, otherwise
 * a text label.
 */
final class ContinueButtonContent implements q_2 {
    final SetupTeamVaultEntitiesToShareScreenViewModel.UiState state;

    ContinueButtonContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState uiState) {
        this.state = uiState;
    }

    public final void drawButtonLabel(w_2 $this$AccentTermiusButton, m_2 composer, int it) {
        t_2.f($this$AccentTermiusButton, "$this$AccentTermiusButton");
        if ((it & 17) == 16 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-1467751836, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.ScreenContent.<anonymous>.<anonymous>.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:379)");
            }
            // Loading replaces the label entirely, so no item count is shown until loading ends.
            if (this.state.isLoading()) {
                composer.R(180865361);
                ProgressIndicatorKt.ProgressIndicator(composer, 0);
                composer.L();
            } else {
                composer.R(180974667);
                // Counts distinct selected entries across all sections' value collections, so an
                // item present in two collections counts once.
                Number count = s_2.x((Iterable) this.state.selectedItems().values()).size();
                int size = count.intValue();
                String label = null;
                // Zero selected items drops the count, which makes the label fall back to the
                // plain continue title below.
                if (size <= 0) {
                    count = null;
                }
                // Groups opened here and at the fallback are closed before the text is drawn; the
                // outer group is closed last.
                composer.R(-1518172007);
                if (count != null) {
                    label = j_2.c(R.string.move_n_items, new Object[]{count.intValue()}, composer, 6);
                }
                composer.L();
                composer.R(-1518180732);
                // Without a selection the button keeps its plain continue title
                String string = label == null ? j_2.b(R.string.continue_title, composer, 6) : label;
                composer.L();
                x_2.b(string, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                composer.L();
            }
            if (p_2.H()) {
                p_2.P();
            }
        }
    }

    @Override
    public Object o(Object object, Object object2, Object object3) {
        this.drawButtonLabel((w_2) object, (m_2) object2, ((Number) object3).intValue());
        return n0_2.a;
    }
}
