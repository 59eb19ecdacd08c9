/*
 * Validates an optional port number, failing only when a value is present and lies outside the
 * allowed range.
 */
package app.accounts;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.UiText;
import com.server.auditor.ssh.client.models.PasswordCheckResult;

import kotlin.ranges.IntRange;

public final class PortValidator {
    public final PasswordCheckResult validate(Integer port) {
        // A null port counts as valid, so an unset field passes.
        if (port != null) {
            // The range is inclusive at both ends: 0 and 65535 pass, while -1 or 65536 fail.
            IntRange intRange = new IntRange(0, 65535);
            if (!intRange.contains(port.intValue())) {
                return new PasswordCheckResult(false, new UiText.StringResource(R.string.error_incorrect_port));
            }
        }
        return new PasswordCheckResult(true, null);
    }
}
