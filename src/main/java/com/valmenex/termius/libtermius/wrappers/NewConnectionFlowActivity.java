package com.valmenex.termius.libtermius.wrappers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog;

import app.connection.ConnectionFlowConfig;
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
     * Hands a starting connection to the flow screen, through the request holder of
     * ConnectionFlowConfig: an open flow screen takes it at once, else the flow screen is opened
     * and takes it when it starts.
     */
    public static boolean showRequest(InfoActivityRequest request) {
        ConnectionFlowConfig.RequestHolder holder = ServiceLocator.INSTANCE.getConnectionFlowConfig().getRequestHolder();
        InfoActivityRequest handed = holder.getRequest();
        holder.setRequest(request);
        NewConnectionFlowActivity activity = shown;
        if (activity == null || activity.isFinishing()) {
            if (handed == null || handed.getSshOptions() != request.getSshOptions()) {
                TermiusApplication app = TermiusApplication.getInstance();
                app.startActivity(new Intent(app, NewConnectionFlowActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
            return true;
        }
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
