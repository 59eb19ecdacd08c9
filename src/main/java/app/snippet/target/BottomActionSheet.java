/*
 * Shows a bottom sheet with confirm and cancel buttons and forwards each click to an optional
 * ButtonsListener. The view binding is created in onCreateView, the click handlers are attached in
 * onViewCreated, and both the binding and the listener are dropped in onDismiss, so a listener has
 * to be set again for each showing.
 */
package app.snippet.target;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.BottomActionSheetBinding;

import app.navigation.BaseBottomSheetFragment;

public final class BottomActionSheet extends BaseBottomSheetFragment {

    public static final Companion Companion = new Companion();
    private BottomActionSheetBinding binding;

    private ButtonsListener listener;

    /**
     * Throws IllegalStateException when called before onCreateView or after onDismiss, while the
     * binding is null.
     */
    private BottomActionSheetBinding getBinding() {
        BottomActionSheetBinding current = this.binding;
        if (current == null) {
            throw new IllegalStateException();
        } else {
            return current;
        }
    }

    /**
     * A click with no listener set is ignored; the clicked view is not used.
     */
    private static final void onConfirmClick(BottomActionSheet sheet, View view) {
        ButtonsListener confListener = sheet.listener;
        if (confListener != null) {
            confListener.onConfirm();
        }

    }

    private static final void onCancelClick(BottomActionSheet sheet, View view) {
        ButtonsListener confListener = sheet.listener;
        if (confListener != null) {
            confListener.onCancel();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = BottomActionSheetBinding.inflate(inflater, container, false);
        return this.getBinding().getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With the listener cleared here, a click that still reaches the sheet after dismissal
        // calls nothing.
        this.listener = null;
        this.binding = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getBinding().confirmButton.setOnClickListener(clicked -> onConfirmClick(this, clicked));
        this.getBinding().cancelButton.setOnClickListener(clicked -> onCancelClick(this, clicked));
    }

    public final void setListener(ButtonsListener listener) {
        this.listener = listener;
    }

    public interface ButtonsListener {
        void onCancel();

        void onConfirm();
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
