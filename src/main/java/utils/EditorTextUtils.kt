package utils

import android.text.Editable
import com.server.auditor.ssh.client.models.Identity

/** The text of a field as a plain String. */
fun textOf(editable: Editable?): String = editable?.toString() ?: ""

/** The field's text, or the default when the field is empty. */
fun orDefault(value: String?, defaultValue: String): String =
    if (value.isNullOrEmpty()) defaultValue else value

/**
 * An identity typed in an editor that holds nothing (no username, password or key) and is not a
 * keychain identity; saving it would store an empty identity.
 */
fun isEmptyIdentity(identity: Identity?): Boolean =
    identity != null && !identity.isVisible && identity.username.isNullOrEmpty() &&
        identity.password.isNullOrEmpty() && identity.sshKey == null
