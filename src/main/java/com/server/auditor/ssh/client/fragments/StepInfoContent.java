package com.server.auditor.ssh.client.fragments;

import androidx.compose.foundation.layout.e_2;

import b0.x_2;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultEntitiesToShareScreenViewModel;

import e0.m_2;
import e0.p_2;

import fq.q_2;

import g2.h_2;

import gq.t_2;

import q0.g_2;

import r1.f_2;
import r1.j_2;

import sp.n0_2;
import sp.s_2;

import t.y_2;

import typography.BrandTypographyDefaults;

import u.c_2;

import v1.i0_2;

/**
 * Renders the step counter and shared-data description above the list for the current step of the
 * team vault setup.
 */
final class StepInfoContent implements q_2 {
    final SetupTeamVaultEntitiesToShareScreenViewModel.UiState state;

    StepInfoContent(SetupTeamVaultEntitiesToShareScreenViewModel.UiState state) {
        this.state = state;
    }

    public final void drawStepInfo(c_2 item, m_2 composer, int it) {
        t_2.f(item, "$this$item");
        // Bits 17 masked to 16 mean no parameter changed, so when the composer may skip, the whole
        // block is skipped and the previous output is kept.
        if ((it & 17) == 16 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(1887573109, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.ScreenContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:280)");
            }
            // Only First and Second are handled; any other step throws after closing its group, so
            // a new step needs its own branch here.
            SetupTeamVaultEntitiesToShareScreenViewModel.Step step = this.state.step();
            if (t_2.a(step, SetupTeamVaultEntitiesToShareScreenViewModel.Step.First.INSTANCE)) {
                // Each branch opens its own group with a distinct key and closes it before
                // drawing, so the two branches never share composition state.
                composer.R(-1567810454);
                // Step First formats the step string with 3 and 3, while Second below formats it
                // with 2 and 2; both arguments are always equal.
                String title = j_2.c(R.string.setup_team_vault_step_info, new Object[]{3, 3}, composer, 6);
                composer.L();
                i0_2 labelStyle = BrandTypographyDefaults.getBrandTypography().getLabel();
                g_2.a_2 modifier = g_2.a_5;
                x_2.b(title, androidx.compose.foundation.layout.b_2.j(modifier, f_2.a(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0x180000, 65532);
                y_2.a(e_2.g(modifier, h_2.j(10.0f)), composer, 6);
                String desc = j_2.b(R.string.setup_team_vault_shared_data_description, composer, 6);
                i0_2 bodyStyle = BrandTypographyDefaults.getBrandTypography().getBody();
                x_2.b(desc, androidx.compose.foundation.layout.b_2.j(modifier, f_2.a(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0x180000, 65532);
                y_2.a(e_2.g(modifier, h_2.j(40.0f)), composer, 6);
            } else {
                if (!t_2.a(step, SetupTeamVaultEntitiesToShareScreenViewModel.Step.Second.INSTANCE)) {
                    composer.R(-1297504517);
                    composer.L();
                    // Reached only for a step that is neither First nor Second.
                    throw new s_2();
                }
                composer.R(-1567340184);
                String title = j_2.c(R.string.setup_team_vault_step_info, new Object[]{2, 2}, composer, 6);
                composer.L();
                i0_2 labelStyle = BrandTypographyDefaults.getBrandTypography().getLabel();
                g_2.a_2 modifier = g_2.a_5;
                x_2.b(title, androidx.compose.foundation.layout.b_2.j(modifier, f_2.a(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0x180000, 65532);
                y_2.a(e_2.g(modifier, h_2.j(10.0f)), composer, 6);
                String body = j_2.b(R.string.setup_team_vault_shared_data_description, composer, 6);
                i0_2 bodyStyle = BrandTypographyDefaults.getBrandTypography().getBody();
                x_2.b(body, androidx.compose.foundation.layout.b_2.j(modifier, f_2.a(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0x180000, 65532);
                y_2.a(e_2.g(modifier, h_2.j(40.0f)), composer, 6);
            }
            // Trace begin and end must stay paired; both are guarded by the same check.
            if (p_2.H()) {
                p_2.P();
            }
        }
    }

    @Override
    public Object o(Object object, Object object2, Object object3) {
        this.drawStepInfo((c_2) object, (m_2) object2, ((Number) object3).intValue());
        return n0_2.a;
    }
}
