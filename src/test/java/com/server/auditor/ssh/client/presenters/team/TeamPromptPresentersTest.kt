package com.server.auditor.ssh.client.presenters.team

import analytics.Avo
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ExpiredTeamOwnerView
import com.server.auditor.ssh.client.contracts.TeamTrialOwnerAwaitingDowngradeOopsView
import com.server.auditor.ssh.client.contracts.team.TeamPresenceSetupTeamVaultPromotionView
import com.server.auditor.ssh.client.presenters.TeamPresenceSetupTalmeLioPromotionPresenter
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TeamPromptPresentersTest {

    private val calls = mutableListOf<String>()

    @Test
    fun expiredTeamOwnerLogsOutAsTheStoredUser() {
        TermiusStorage.getInstance().setApiKey(ApiKey("ada@example.com", "t", null, null))
        val presenter = ExpiredTeamOwnerPresenter()
        presenter.attachView(object : ExpiredTeamOwnerView {
            override fun showLoading() { calls += "loading" }
            override fun showProgress() { calls += "progress" }
            override fun openUrl(url: String) { calls += url }
            override fun showErrorMessage() { calls += "error" }
            override fun showLogout(username: String?) { calls += "logout $username" }
        })
        presenter.updateLoading(false)
        presenter.updateLoading(true)
        presenter.logout()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("loading", "progress", "logout ada@example.com"), calls)
        assertEquals(
            listOf("Expired Team Owner Screen Shown", "Expired Team Owner Logout"),
            Avo.events().map { it.name }.filter { it.startsWith("Expired Team Owner") }
        )
    }

    @Test
    fun promotionIsConfirmedWithTheTeamAndOneRequestIdAndOopsDismissesOnlyWhenAsked() {
        val promotion = TeamPresenceSetupTalmeLioPromotionPresenter(42)
        promotion.attachView(object : TeamPresenceSetupTeamVaultPromotionView {
            override fun initView() { calls += "init" }
            override fun showPromotionStarted() { calls += "started" }
            override fun showPromotionConfirmed(teamId: Int, requestId: String) { calls += "$teamId $requestId" }
        })
        promotion.onPromotionConfirmed()
        promotion.onPromotionConfirmed()
        val oops = TeamTrialOwnerAwaitingDowngradeOopsPresenter()
        oops.attachView(object : TeamTrialOwnerAwaitingDowngradeOopsView {
            override fun showInitialState() { calls += "initial" }
            override fun showTeamOwnerScreen() {}
            override fun showAwaitingDowngradeScreen() {}
            override fun navigateBack() {}
            override fun dismiss() { calls += "dismiss" }
        })
        oops.handleDismiss(false)
        oops.handleDismiss(true)
        ShadowLooper.idleMainLooper()

        assertEquals("init", calls[0])
        assertEquals(calls[1], calls[2])
        assertEquals("42", calls[1].substringBefore(' '))
        assertEquals(listOf("initial", "dismiss"), calls.drop(3))
    }
}
