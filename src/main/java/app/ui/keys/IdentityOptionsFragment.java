/*
 * Shows an identity bottom sheet with up to three actions and passes taps to an
 * IdentityOptionsListener. The constructor flag decides whether the generate-key row is shown, and
 * the no-argument constructor passes false, which shows it. The binding lives from onCreateView to
 * onDestroyView, and getBinding throws outside that window. Taps are ignored while no listener is
 * set.
 */
package app.ui.keys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.IdentityOptionsBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.navigation.BaseBottomSheetFragment;

public final class IdentityOptionsFragment extends BaseBottomSheetFragment {

    public static final Companion Companion = new Companion();
    public static final int stable = 8;
    private IdentityOptionsBinding binding;
    private IdentityOptionsListener listener;
    /**
     * Fixed at construction: true hides the generate-key row, false wires it to onSecondOption.
     */
    private final boolean generateKeyEnabled;

    public IdentityOptionsFragment() {
        this(false);
    }

    public IdentityOptionsFragment(boolean generateKeyEnabled) {
        this.generateKeyEnabled = generateKeyEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.binding = IdentityOptionsBinding.inflate(inflater, container, false);
        return this.getBinding().getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.getBinding().firstOptionAction.setOnClickListener((v) -> onFirstOptionClick(this, v));
        this.getBinding().thirdOptionAction.setOnClickListener((v) -> onThirdOptionClick(this, v));
        // Only the false case attaches a listener; when true the row is set to GONE, so it takes
        // no space in the sheet and has no click handler.
        if (!this.generateKeyEnabled) {
            this.getBinding().generateKeyAction.setOnClickListener((v) -> onSecondOptionClick(this, v));
        } else {
            View generateKeyAction = this.getBinding().generateKeyAction;
            Intrinsics.checkNotNullExpressionValue(generateKeyAction, "generateKeyAction");
            generateKeyAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the binding is released; the listener is kept, so the same listener gets taps after
        // the view is recreated.
        this.binding = null;
    }

    /**
     * Throws IllegalStateException before onCreateView or after onDestroyView.
     */
    private final IdentityOptionsBinding getBinding() {
        IdentityOptionsBinding binding = this.binding;
        if (binding == null) {
            throw new IllegalStateException();
        } else {
            return binding;
        }
    }

    public final void setListener(IdentityOptionsListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the listener at tap time and does nothing when none is set; the other two handlers
     * work the same way.
     */
    private static final void onFirstOptionClick(IdentityOptionsFragment fragment, View it) {
        IdentityOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onFirstOption();
        }

    }

    private static final void onThirdOptionClick(IdentityOptionsFragment fragment, View it) {
        IdentityOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onThirdOption();
        }

    }

    /**
     * Reached only from the generate-key row, which is wired only when generateKeyEnabled is
     * false.
     */
    private static final void onSecondOptionClick(IdentityOptionsFragment fragment, View it) {
        IdentityOptionsListener listener = fragment.listener;
        if (listener != null) {
            listener.onSecondOption();
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public interface IdentityOptionsListener {
        void onFirstOption();
        void onSecondOption();
        void onThirdOption();
    }
}
