package com.valmenex.termius.libtermius.wrappers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog;

import app.di.ServiceLocator;

/**
 * Shows the steps of a connection being made (host key, password, progress) over the app. When
 * the user leaves it before the connection is done, the main screen brings it back once the app
 * is in front again and unlocked.
 */
public class NewConnectionFlowActivity extends AppCompatActivity {

    private static boolean dialogLeftOpen;

    /** The flow screen that is open, if any: it takes the prompts of starting terminal connections. */
    private static volatile NewConnectionFlowActivity shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NewConnectionFlowDialog())
                    .commitNow();
        }
        shown = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialogLeftOpen = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        dialogLeftOpen = !isFinishing();
    }

    @Override
    protected void onDestroy() {
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }

    /**
     * Hands a starting connection to the open flow screen, through the request holder of
     * ConnectionFlowConfig; false when no flow screen is open.
     */
    public static boolean showRequest(InfoActivityRequest request) {
        NewConnectionFlowActivity activity = shown;
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ServiceLocator.INSTANCE.getConnectionFlowConfig().getRequestHolder().setRequest(request);
        new Handler(Looper.getMainLooper()).post(() -> {
            NewConnectionFlowDialog dialog = (NewConnectionFlowDialog) activity.getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            if (dialog != null) {
                dialog.onRequest();
            }
        });
        return true;
    }

    /** Reopens the connection steps the user left unfinished; otherwise does nothing. */
    public static void reopenDialogIfNeeded() {
        if (dialogLeftOpen) {
            dialogLeftOpen = false;
            TermiusApplication app = TermiusApplication.getInstance();
            app.startActivity(new Intent(app, NewConnectionFlowActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
}
