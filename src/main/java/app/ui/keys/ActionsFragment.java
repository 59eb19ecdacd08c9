/*
 * Shows a bottom sheet with two actions and forwards each tap to an ActionsCallback set from
 * outside. The view binding exists only between onCreateView and onDestroyView, and getBinding
 * throws outside that window, so click wiring waits for onViewCreated. Taps do nothing while no
 * callback has been set.
 */
package app.ui.keys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.ActionsFragmentBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.navigation.BaseBottomSheetFragment;

public final class ActionsFragment extends BaseBottomSheetFragment {

    public static final Companion Companion = new Companion();
    public static final int stable = 8;
    private ActionsFragmentBinding binding;
    /**
     * Optional receiver of taps; it stays null until setCallback is called and is not cleared when
     * the view is destroyed.
     */
    private ActionsCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.binding = ActionsFragmentBinding.inflate(inflater, container, false);
        return this.getBinding().getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.getBinding().firstOptionAction.setOnClickListener((v) -> onFirstOptionClick(this, v));
        this.getBinding().secondOptionAction.setOnClickListener((v) -> onSecondOptionClick(this, v));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view tree; any later getBinding call throws until onCreateView
        // inflates again.
        this.binding = null;
    }

    /**
     * Returns the live binding, or throws IllegalStateException when called before onCreateView or
     * after onDestroyView.
     */
    private final ActionsFragmentBinding getBinding() {
        ActionsFragmentBinding binding = this.binding;
        if (binding == null) {
            throw new IllegalStateException();
        } else {
            return binding;
        }
    }

    public final void setCallback(ActionsCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the callback at tap time, so a callback set after the view was built still gets the
     * tap; with none set the tap is ignored.
     */
    private static final void onFirstOptionClick(ActionsFragment fragment, View it) {
        ActionsCallback callback = fragment.callback;
        if (callback != null) {
            callback.onFirstOption();
        }
    }

    private static final void onSecondOptionClick(ActionsFragment fragment, View it) {
        ActionsCallback callback = fragment.callback;
        if (callback != null) {
            callback.onSecondOption();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public interface ActionsCallback {
        void onFirstOption();
        void onSecondOption();
    }
}
