package com.server.auditor.ssh.client.fragments.connection;

import fq.ActionEvent;
import fq.BooleanTransform;

import kotlin.jvm.internal.Intrinsics;

/**
 * One view per step of the new-connection flow. The presenter drives each view through these
 * calls.
 */
public interface ConnectionFlowView {

    void onNavigationEvent(BooleanTransform callback);

    void runCallback(ActionEvent callback);

    void onAttach();

    void bindListeners();

    void setEditHostVisible(boolean isEditHostVisible);

    void showStep(NewConnectionFlowDialog.ConnectionFlowStep step);

    void onDetach();

    /**
     * No-op defaults for views that need nothing. The callback methods only check for null and
     * never run the callback.
     */
    abstract class Defaults {
        public static void onAttach(ConnectionFlowView connectionFlowView) {
        }

        public static void onDetach(ConnectionFlowView connectionFlowView) {
        }

        public static void runCallback(ConnectionFlowView connectionFlowView, ActionEvent actionEvent) {
            Intrinsics.checkNotNullParameter(actionEvent, "callback");
        }

        public static void onNavigationEvent(ConnectionFlowView connectionFlowView, BooleanTransform booleanTransform) {
            Intrinsics.checkNotNullParameter(booleanTransform, "callback");
        }

        public static void setEditHostVisible(ConnectionFlowView connectionFlowView, boolean z) {
        }
    }
}
