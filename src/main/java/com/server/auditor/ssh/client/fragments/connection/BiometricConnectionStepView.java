/*
 * Runs the biometric step of the new-connection flow by opening a system biometric prompt over the
 * activity that ActivityTracker currently tracks. The prompt is bound to the crypto object held in
 * AppStorage. Its outcome goes back to the same presenter as either an auth error or an auth
 * success. Either outcome clears the stored crypto object, so a new one must be stored before the
 * next prompt.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.app.Activity;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.databinding.BiometricConnectionBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import services.ActivityTracker;

public final class BiometricConnectionStepView implements ConnectionFlowView {
    private final BiometricConnectionBinding binding;
    private final NewConnectionFlowPresenter presenter;

    public BiometricConnectionStepView(BiometricConnectionBinding binding, NewConnectionFlowPresenter presenter) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        this.binding = binding;
        this.presenter = presenter;
    }

    /**
     * Static accessor so the anonymous authentication callback below can reach the presenter of
     * the enclosing view.
     */
    public static final NewConnectionFlowPresenter getPresenter(BiometricConnectionStepView view) {
        return view.presenter;
    }

    @Override
    public void onNavigationEvent(Function1 callback) {
        // Delegates to the interface default, which only null-checks the callback and never calls
        // it, so this step emits no navigation events.
        ConnectionFlowView.DefaultImpls.onNavigationEvent(this, callback);
    }

    @Override
    public void runCallback(Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Runs the callback at once on the calling thread.
        callback.invoke();
    }

    @Override
    public void onAttach() {
        ConnectionFlowView.DefaultImpls.onAttach(this);
    }

    public void showBiometricPrompt(NewConnectionFlowDialog.ConnectionFlowStep.BiometricStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        Activity currentActivity = ActivityTracker.INSTANCE.getCurrentActivity();
        // With no tracked activity the prompt is skipped and the presenter hears nothing. The
        // tracked activity must also be a FragmentActivity, or the cast throws.
        if (currentActivity != null) {
            // Callbacks are delivered on the activity's main executor, so the presenter is always
            // called on the UI thread.
            BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) currentActivity, ContextCompat.getMainExecutor(currentActivity), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    Intrinsics.checkNotNullParameter(errString, "errString");
                    AppStorage.getInstance().setCryptoObject(null);
                    // Also reached when the user taps the cancel negative button, because
                    // BiometricPrompt reports that tap as an error.
                    getPresenter(BiometricConnectionStepView.this).onBiometricAuthError();
                }

                // A single unrecognised attempt is ignored and the prompt stays open; only a
                // terminal error or a success reaches the presenter.
                @Override
                public void onAuthenticationFailed() {
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    AppStorage.getInstance().setCryptoObject(null);
                    getPresenter(BiometricConnectionStepView.this).onBiometricAuthSuccess();
                }
            });
            // 15 allows strong biometrics only
            BiometricPrompt.PromptInfo build = new BiometricPrompt.PromptInfo.Builder().setTitle(this.binding.getRoot().getContext().getString(R.string.app_name)).setNegativeButtonText(this.binding.getRoot().getContext().getString(android.R.string.cancel)).setAllowedAuthenticators(15).build();
            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
            BiometricPrompt.CryptoObject cryptoObject = AppStorage.getInstance().getCryptoObject();
            // Throws if AppStorage holds no crypto object, so one must be stored before this step
            // is shown.
            Intrinsics.checkNotNull(cryptoObject);
            biometricPrompt.authenticate(build, cryptoObject);
        }
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void setEditHostVisible(boolean z) {
        ConnectionFlowView.DefaultImpls.setEditHostVisible(this, z);
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        // Callers must pass a BiometricStep; any other step type fails the cast.
        showBiometricPrompt((NewConnectionFlowDialog.ConnectionFlowStep.BiometricStep) step);
    }

    @Override
    public void onDetach() {
        ConnectionFlowView.DefaultImpls.onDetach(this);
    }
}
