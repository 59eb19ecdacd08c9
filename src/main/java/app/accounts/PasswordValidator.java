/*
 * Rejects an empty encoded password with an empty-password message and accepts every other byte
 * array, whatever its contents.
 */
package app.accounts;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.UiText;
import com.server.auditor.ssh.client.models.PasswordCheckResult;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordValidator {
    public final PasswordCheckResult validate(byte[] encodedPassword) {
        Intrinsics.checkNotNullParameter(encodedPassword, "encodedPassword");
        // Only length is checked; even a single byte passes.
        if (encodedPassword.length == 0) {
            return new PasswordCheckResult(false, new UiText.StringResource(R.string.error_empty_password));
        }
        return new PasswordCheckResult(true, null);
    }
}
