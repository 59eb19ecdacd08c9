/*
 * Shows the key-creation bottom sheet and forwards each tapped action to a KeyOptionsListener.
 * Three constructor flags decide which rows appear: the add-identity and biometric rows are each
 * hidden together with a divider, while the FIDO2 row is shown or hidden on its own. An upgrade
 * icon appears when storage reports no paid plan. The binding and the listener are both cleared on
 * dismissal, after which getBinding throws and taps reach no one.
 */
package app.ui.keys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.server.auditor.ssh.client.app.TermiusStorage;

import app.databinding.KeyOptionsBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.navigation.BaseBottomSheetFragment;

public final class KeyOptionsFragment extends BaseBottomSheetFragment {

    public static final Companion Companion = new Companion();
    public static final int stable = 8;
    private KeyOptionsBinding binding;
    private KeyOptionsListener listener;
    /**
     * Fixed at construction: true shows and wires the biometric row, false hides it along with the
     * second divider.
     */
    private final boolean biometricEnabled;
    /**
     * Unlike the other two flags, true here hides a row: true hides the add-identity row and the
     * first divider, while false wires the row to onAddIdentity.
     */
    private final boolean addIdentityEnabled;
    /**
     * Controls only the FIDO2 row's visibility; its click listener is attached either way.
     */
    private final boolean fido2Enabled;

    public KeyOptionsFragment(boolean biometricEnabled, boolean addIdentityEnabled, boolean fido2Enabled) {
        this.biometricEnabled = biometricEnabled;
        this.addIdentityEnabled = addIdentityEnabled;
        this.fido2Enabled = fido2Enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.binding = KeyOptionsBinding.inflate(inflater, container, false);
        CoordinatorLayout root = this.getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    /**
     * Clears the listener and binding before calling super, so no tap reaches the listener after
     * dismissal and any later getBinding call throws.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        this.listener = null;
        this.binding = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        if (!this.addIdentityEnabled) {
            this.getBinding().addIdentityAction.setOnClickListener((v) -> onAddIdentityClick(this, v));
        } else {
            View addIdentityAction = this.getBinding().addIdentityAction;
            Intrinsics.checkNotNullExpressionValue(addIdentityAction, "addIdentityAction");
            addIdentityAction.setVisibility(View.GONE);
            View firstDivider = this.getBinding().firstDivider;
            Intrinsics.checkNotNullExpressionValue(firstDivider, "firstDivider");
            firstDivider.setVisibility(View.GONE);
        }

        this.getBinding().generateSshKeyAction.setOnClickListener((v) -> onGenerateSshKeyClick(this, v));
        this.getBinding().importKeyAction.setOnClickListener((v) -> onImportKeyClick(this, v));
        View upgradeIcon = this.getBinding().newSshCertificateUpgradeIcon;
        Intrinsics.checkNotNullExpressionValue(upgradeIcon, "newSshCertificateUpgradeIcon");
        // The upgrade icon is VISIBLE only when hasPaidPlan returns false; it is evaluated once
        // per view creation, so a plan change while the sheet is open does not update it.
        upgradeIcon.setVisibility(!TermiusStorage.getInstance().hasPaidPlan() ? View.VISIBLE : View.GONE);

        if (this.biometricEnabled) {
            this.getBinding().generateBiometricKeyAction.setOnClickListener((v) -> onGenerateBiometricKeyClick(this, v));
        } else {
            View biometricAction = this.getBinding().generateBiometricKeyAction;
            Intrinsics.checkNotNullExpressionValue(biometricAction, "generateBiometricKeyAction");
            biometricAction.setVisibility(View.GONE);
            View secondDivider = this.getBinding().secondDivider;
            Intrinsics.checkNotNullExpressionValue(secondDivider, "secondDivider");
            secondDivider.setVisibility(View.GONE);
        }

        // Runs inside onViewCreated because setupFido2Action reads the binding, which exists only
        // after onCreateView.
        this.setupFido2Action();
    }

    /**
     * Throws IllegalStateException before onCreateView or after onDismiss has cleared the binding.
     */
    private final KeyOptionsBinding getBinding() {
        KeyOptionsBinding binding = this.binding;
        if (binding == null) {
            throw new IllegalStateException();
        } else {
            return binding;
        }
    }

    public final void setListener(KeyOptionsListener listener) {
        this.listener = listener;
    }

    /**
     * A row set to GONE takes no taps, so the listener attached here fires only when fido2Enabled
     * is true.
     */
    private final void setupFido2Action() {
        View fido2Action = this.getBinding().generateFido2KeyAction;
        Intrinsics.checkNotNullExpressionValue(fido2Action, "generateFido2KeyAction");
        fido2Action.setVisibility(this.fido2Enabled ? View.VISIBLE : View.GONE);
        this.getBinding().generateFido2KeyAction.setOnClickListener((v) -> onGenerateFido2Click(this, v));
    }

    /**
     * Like the other handlers, reads the listener at tap time and does nothing when it is null,
     * which includes after onDismiss unless setListener is called again.
     */
    private static final void onGenerateFido2Click(KeyOptionsFragment fragment, View it) {
        KeyOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onGenerateFido2();
        }

    }

    private static final void onAddIdentityClick(KeyOptionsFragment fragment, View it) {
        KeyOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onAddIdentity();
        }

    }

    private static final void onGenerateSshKeyClick(KeyOptionsFragment fragment, View it) {
        KeyOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onGenerateSshKey();
        }

    }

    private static final void onImportKeyClick(KeyOptionsFragment fragment, View it) {
        KeyOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onImportKey();
        }

    }

    private static final void onGenerateBiometricKeyClick(KeyOptionsFragment fragment, View it) {
        KeyOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onGenerateBiometricKey();
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public interface KeyOptionsListener {
        void onAddIdentity();

        void onGenerateFido2();

        void onGenerateSshKey();

        void onImportKey();

        void onGenerateBiometricKey();
    }
}
