package com.valmenex.termius.libtermius.wrappers;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * Shows the steps of a connection being made (host key, password, progress) over the app. When
 * the user leaves it before the connection is done, the main screen brings it back once the app
 * is in front again and unlocked.
 */
public class NewConnectionFlowActivity extends AppCompatActivity {

    private static boolean dialogLeftOpen;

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
