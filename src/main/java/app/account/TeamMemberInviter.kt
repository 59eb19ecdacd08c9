/*
 * Sends team invitations and keeps an in-memory list of invites, newest first, for display. Each
 * sendInvite adds a placeholder entry, reports the list, and waits for the InviteSender. It then
 * edits that same entry in place and reports the list again through the success or failure
 * callback. The callbacks always receive the same mutable list instance, not a copy.
 */
package app.account

import app.invite.RoleInviteItem
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import org.json.JSONException
import org.json.JSONObject
import soldezo.InviteSender
import soldezo.InviteSender.InviteTeamMemberOutcome
import java.util.UUID

class TeamMemberInviter(
        private val inviteTeamMemberApiRepository: InviteSender,
        private val callback: InviteCallback
) {
    /**
     * Grows with every sendInvite call and is never cleared in this class.
     */
    private val invitees = ArrayList<RoleInviteItem>()

    interface InviteCallback {
        fun onInviteSent(invitees: List<RoleInviteItem>)
        fun onInviteFailed(invitees: List<RoleInviteItem>)
        fun onInvitesUpdated(invitees: List<RoleInviteItem>)
    }

    suspend fun sendInvite(email: String, role: String) {
        // Only the upper 64 bits of a random UUID serve as the entry id.
        val id = UUID.randomUUID().mostSignificantBits
        val sending = TermiusApplication.getInstance().getString(R.string.role_sending_invite_label, role)
        val invite = RoleInviteItem(id, 0, email, sending)

        // Inserting at index 0 puts the newest invite at the top of the list.
        invitees.add(0, invite)
        // update state
        callback.onInvitesUpdated(invitees)

        val result = inviteTeamMemberApiRepository.sendInvite(email, role)
        when (result) {
            is InviteTeamMemberOutcome.Success -> {
                invite.setStatus(2)
                invite.setMessageData(TermiusApplication.getInstance().getString(R.string.role_and_invite_sent, role))
                callback.onInviteSent(invitees)
            }
            is InviteTeamMemberOutcome.Failed -> {
                invite.setStatus(1)
                val emailFromBackend = parseInviteEmail(result.error)
                // The email from the backend is used only when it is non-blank; an empty or
                // whitespace-only value falls back to the generic message.
                val message = if (emailFromBackend.isNotEmpty() && emailFromBackend.isNotBlank()) {
                    TermiusApplication.getInstance().getString(R.string.role_backend_could_not_send_invite, role, emailFromBackend)
                } else {
                    TermiusApplication.getInstance().getString(R.string.role_could_not_send_invite, role)
                }

                invite.setMessageData(message)
                callback.onInviteFailed(invitees)
            }
            InviteTeamMemberOutcome.NetworkError -> {
                invite.setStatus(1)
                val inviteErrorMessage = TermiusApplication.getInstance().getString(R.string.role_could_not_send_invite, role)
                invite.setMessageData(inviteErrorMessage)
                callback.onInviteFailed(invitees)
            }
            is InviteTeamMemberOutcome.Error -> {
                invite.setStatus(1)
                val inviteErrorMessage = TermiusApplication.getInstance().getString(R.string.role_could_not_send_invite, role)
                invite.setMessageData(inviteErrorMessage)
                callback.onInviteFailed(invitees)
            }
        }
    }

    /**
     * Returns the first element of the array under the email field, whose name comes from a string
     * resource. A missing field, an empty array, malformed JSON or a non-array value all yield an
     * empty string, because the JSONException is swallowed.
     */
    private fun parseInviteEmail(jsonMessageBody: String): String {
        val emailField = TermiusApplication.getInstance().getString(R.string.team_trial_via_sharing_json_field_email)
        try {
            val root = JSONObject(jsonMessageBody)
            if (root.has(emailField)) {
                val emails = root.getJSONArray(emailField)
                return if (emails.length() == 0) "" else emails.getString(0)
            }
        } catch (ignored: JSONException) {
        }
        return ""
    }
}
