/*
 * Checks an email string for the account forms and returns a result object: the valid flag plus a
 * UI string resource explaining any failure, or null when the email passes.
 */
package app.accounts;

import android.util.Patterns;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.UiText;
import com.server.auditor.ssh.client.models.PasswordCheckResult;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class EmailValidator {
    public final PasswordCheckResult validate(String email) {
        Intrinsics.checkNotNullParameter(email, "email");
        // Blank input, meaning empty or whitespace only, is reported as a missing required field
        // before any format check runs.
        if (StringsKt.isBlank(email)) {
            return new PasswordCheckResult(false, new UiText.StringResource(R.string.required_field));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new PasswordCheckResult(false, new UiText.StringResource(R.string.error_enter_valid_email));
        } else {
            return new PasswordCheckResult(true, null);
        }
    }
}
