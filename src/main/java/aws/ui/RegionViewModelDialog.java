/*
 * Shows the same region list as RegionPickerDialog, but publishes the choice through the
 * activity-scoped AwsCredentialsViewModel instead of a callback. Because the view model comes from
 * a ViewModelProvider on the activity, any fragment of that activity observing the region LiveData
 * receives the picked name.
 */
package aws.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.aws.fragments.AwsCredentialsViewModel;

import java.util.List;

import app.dialogs.DialogBuilder;

public class RegionViewModelDialog {

    private final AlertDialog dialog;

    public RegionViewModelDialog(FragmentActivity activity) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        List<Region> regions = RegionUtils.getRegions();
        final CharSequence[] regionNames = new CharSequence[regions.size()];
        for (int i = 0; i < regions.size(); i++) {
            regionNames[i] = regions.get(i).getName();
        }
        // Scoping to the activity rather than to a fragment is what lets other screens share this
        // instance and its region value.
        final AwsCredentialsViewModel viewModel = new ViewModelProvider(activity).get(AwsCredentialsViewModel.class);
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> onRegionClicked(viewModel, regionNames, dialogInterface, i);
        dialog = dialogBuilder
                .setTitle(R.string.regions)
                .setCancelable(true)
                .setItems(regionNames, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private static void onRegionClicked(
            AwsCredentialsViewModel viewModel,
            CharSequence[] regionNames,
            DialogInterface dialogInterface,
            int i
    ) {
        // setValue is allowed here because dialog click listeners run on the main thread; the
        // LiveData keeps only the latest choice.
        viewModel.getRegionLiveData().setValue(regionNames[i].toString());
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
