/*
 * Validates a proxy address for forms, returning the same valid flag plus message resource shape
 * as the other validators.
 */
package app.accounts;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.UiText;
import com.server.auditor.ssh.client.models.PasswordCheckResult;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.hostmenu.HostValidator;

public final class ProxyAddressValidator {
    public final PasswordCheckResult validate(String proxyAddress) {
        Intrinsics.checkNotNullParameter(proxyAddress, "proxyAddress");
        // Blank input is reported as a missing required field before the format check.
        if (StringsKt.isBlank(proxyAddress)) {
            return new PasswordCheckResult(false, new UiText.StringResource(R.string.required_field));
        } else if (!HostValidator.isValid(proxyAddress)) {
            return new PasswordCheckResult(false, new UiText.StringResource(R.string.error_incorrect_format));
        } else {
            return new PasswordCheckResult(true, null);
        }
    }
}
