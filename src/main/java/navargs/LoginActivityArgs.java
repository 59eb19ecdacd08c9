package navargs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import login.LoginFlowOptions;

/**
 * The arguments the sign-in screen (LoginActivity) is started with: the request code its result
 * answers, whether the user may go back out of the flow and whether the sign-in (rather than
 * the registration) form comes first, and one more flag the flow is given; under the keys of
 * LoginFlowOptions, the same options in the form other callers build them.
 */
public class LoginActivityArgs implements androidx.navigation.NavArgs {

    private final Bundle arguments;

    private LoginActivityArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder(int requestCode, boolean isBackEnabled, boolean isSignInFirst) {
            arguments.putInt(LoginFlowOptions.KEY_CHOOSE_OPTION, requestCode);
            arguments.putBoolean(LoginFlowOptions.KEY_VALID_LICENSE, isBackEnabled);
            arguments.putBoolean(LoginFlowOptions.KEY_CAN_ANONYMOUS, isSignInFirst);
        }

        @NonNull
        public Builder setFlag(boolean flag) {
            arguments.putBoolean(LoginFlowOptions.KEY_FLAG, flag);
            return this;
        }

        @NonNull
        public LoginActivityArgs build() {
            return new LoginActivityArgs(new Bundle(arguments));
        }
    }
}
