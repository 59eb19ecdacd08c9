package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.team.S3Tree
import com.server.auditor.ssh.client.models.TeamUser
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import soldezo.TeamMembersRepository
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class TeamPresencePresenterTest {

    private val calls = mutableListOf<String>()
    private var users = listOf<TeamUser>()
    private val view = object : S3Tree {
        override fun showLoading() { calls += "loading" }
        override fun hideLoading() {}
        override fun setTeamTrialVisible(isVisible: Boolean) { calls += "trial $isVisible" }
        override fun setRegularViewVisible(isVisible: Boolean) { calls += "regular $isVisible" }
        override fun showOwnerUsername(username: String?) { calls += "owner $username" }
        override fun setTrialLimited(isTrialLimited: Boolean) { calls += "limited $isTrialLimited" }
        override fun showTeamUsers(teamUsers: List<TeamUser>) { users = teamUsers }
    }

    /** The user type is read on the IO dispatcher: waits for its answer to reach the view. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(100) { if (done()) return; ShadowLooper.idleMainLooper(); Thread.sleep(50) }
    }

    private fun signIn(userType: String, plan: String) = TermiusStorage.getInstance().run {
        apiKey = ApiKey("ada@example.com", "t", null, null)
        sharedPreferences().edit().putString("key_account_user_type", userType).putBoolean("key_is_team_owner", true).commit()
        setPlanType(plan)
    }

    @Test
    fun ownerSeesTheTeamFromTheServerWithTheOnlineEntry() {
        val server = SyncServer().apply { start(0) }
        val token = server.register("ada@example.com")
        server.register("bob@example.com")
        server.createTeam("Ops", "ada@example.com", "bob@example.com")
        signIn("Team owner", "Team")
        val repository = TeamMembersRepository(
            SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey("ada@example.com", token, null, null) }), Dispatchers.IO
        )
        runBlocking { repository.fetchTeamMembers() }
        server.stop()
        ShadowLooper.idleMainLooper()

        val presenter = TeamPresencePresenter()
        presenter.attachView(view)
        presenter.checkUserType()
        presenter.loadTeamUsers(repository.teamMembers.value!!)
        idleUntil { calls.size == 4 && users.isNotEmpty() }

        assertEquals(listOf("loading", "trial true", "regular false", "owner ada@example.com"), calls)
        assertEquals(
            listOf("Owner ada@example.com", "Member bob@example.com", "Online null"),
            users.map { "${it::class.simpleName} ${(it as? TeamUser.Owner)?.email ?: (it as? TeamUser.Member)?.email}" }
        )
    }

    @Test
    fun finishedTeamTrialShowsTheRegularViewAndAMemberIsTrialLimited() {
        signIn("Team member expired", "Team Trial")
        TeamPresencePresenter().apply { attachView(view) }.checkUserType()
        idleUntil { calls.size == 4 }

        assertEquals(listOf("loading", "trial false", "regular true", "limited false"), calls)
    }
}
