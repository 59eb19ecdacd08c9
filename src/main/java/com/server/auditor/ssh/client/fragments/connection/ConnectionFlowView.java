/*
 * Defines the contract that each step view of the new-connection dialog implements: lifecycle
 * hooks, listener binding, edit-host visibility, running callbacks and rendering a
 * ConnectionFlowStep. DefaultImpls holds static fallbacks that implementers delegate to. Each
 * fallback does nothing, and the two callback variants only reject a null callback.
 */
package com.server.auditor.ssh.client.fragments.connection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public interface ConnectionFlowView {

    void onNavigationEvent(Function1 callback);

    void runCallback(Function0 callback);

    void onAttach();

    void bindListeners();

    void setEditHostVisible(boolean isEditHostVisible);

    void showStep(NewConnectionFlowDialog.ConnectionFlowStep step);

    void onDetach();

    abstract class DefaultImpls {
        public static void onAttach(ConnectionFlowView connectionFlowView) {
        }

        public static void onDetach(ConnectionFlowView connectionFlowView) {
        }

        /**
         * Never invokes the callback; both step views here override runCallback to invoke it
         * rather than delegating.
         */
        public static void runCallback(ConnectionFlowView connectionFlowView, Function0 actionEvent) {
            Intrinsics.checkNotNullParameter(actionEvent, "callback");
        }

        public static void onNavigationEvent(ConnectionFlowView connectionFlowView, Function1 booleanTransform) {
            Intrinsics.checkNotNullParameter(booleanTransform, "callback");
        }

        public static void setEditHostVisible(ConnectionFlowView connectionFlowView, boolean z) {
        }
    }
}
