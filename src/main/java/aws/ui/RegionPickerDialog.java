/*
 * Builds a cancelable list dialog of every AWS region name known to the SDK and passes the tapped
 * name to a RegionCallback. The constructor fully prepares the dialog, so show only has to display
 * it.
 */
package aws.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.server.auditor.ssh.client.R;

import java.util.List;

import app.dialogs.DialogBuilder;

/**
 * AWS Region Picker Dialog
 */
public final class RegionPickerDialog {

    private AlertDialog dialog;

    public RegionPickerDialog(Context context, RegionCallback callback) {
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        List<Region> regions = RegionUtils.getRegions();
        // The names array keeps the order of the regions list, so the index the dialog reports on
        // a tap maps straight back to the right name.
        CharSequence[] regionNames = new CharSequence[regions.size()];
        for (int i = 0; i < regions.size(); i++) {
            regionNames[i] = regions.get(i).getName();
        }

        AlertDialog.Builder titleBuilder = dialogBuilder.setTitle(R.string.regions);
        AlertDialog.Builder cancelableBuilder = titleBuilder.setCancelable(true);
        AlertDialog.Builder itemsBuilder = cancelableBuilder.setItems(regionNames, (dialogInterface, which) -> { RegionPickerDialog.onRegionClicked(callback, regionNames, dialogInterface, which);});
        // A null listener means the cancel button just closes the dialog without calling the
        // callback; a back press does the same because the dialog is cancelable.
        AlertDialog.Builder negativeButtonBuilder = itemsBuilder.setNegativeButton(R.string.cancel, null);
        this.dialog = negativeButtonBuilder.create();
    }

    private static final void onRegionClicked(
        RegionCallback callback,
        CharSequence[] regionNames,
        DialogInterface dialogInterface,
        int i
    ) {
        // String.valueOf turns the CharSequence entry into the plain String the callback takes.
        callback.onRegionSelected(String.valueOf(regionNames[i]));
    }

    public final void show() {
        AlertDialog alertDialog = dialog;
        if (alertDialog == null || alertDialog == null) {
            return;
        }
        alertDialog.show();
    }
}
