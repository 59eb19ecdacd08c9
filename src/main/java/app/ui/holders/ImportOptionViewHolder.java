/*
 * Shows one import source as a row with an icon and a label, and reports taps on it. bind casts
 * the adapter item to ImportOptionType, and bindOption picks the drawable and string resource for
 * that option. bindOption then attaches a click listener on the container that passes the same
 * option to the onClick function given at construction. Apart from the binding and that function,
 * the holder keeps no state; the current option lives only in the listener's lambda.
 */
package app.ui.holders;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ImportOptionType;

import app.databinding.ImportOptionBinding;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

public final class ImportOptionViewHolder extends BaseHolder {

    private final ImportOptionBinding binding;
    /**
     * An untyped Kotlin function of one argument; it receives the ImportOptionType of the tapped
     * row, and its return value is ignored.
     */
    private final Function1 onClick;

    public ImportOptionViewHolder(
            final ImportOptionBinding binding,
            final Function1 onClick
    ) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.binding = binding;
        this.onClick = onClick;
    }

    @Override
    public void bind(final Object item, final boolean itemVisible) {
        bindOption((ImportOptionType) item, itemVisible);
    }

    public void bindOption(final ImportOptionType item, final boolean itemVisible) {
        Intrinsics.checkNotNullParameter(item, "item");
        final Context context = binding.getRoot().getContext();
        // Options are compared by equality against each singleton INSTANCE in order. Seven options
        // are handled, and any other ImportOptionType value reaches the final throw.
        if (Intrinsics.areEqual(item, ImportOptionType.AWS.INSTANCE)) {
            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_aws));
            binding.title.setText(context.getString(R.string.quick_import_aws_option_label));
        } else if (Intrinsics.areEqual(item, ImportOptionType.CSV.INSTANCE)) {
            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_csv_file));
            binding.title.setText(context.getString(R.string.quick_import_csv_option_label));
        } else if (Intrinsics.areEqual(item, ImportOptionType.DigitalOcean.INSTANCE)) {
            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_digital_ocean));
            binding.title.setText(context.getString(R.string.quick_import_digital_ocean_option_label));
        } else if (Intrinsics.areEqual(item, ImportOptionType.MobaXTerm.INSTANCE)) {
            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobaxterm));
            binding.title.setText(context.getString(R.string.quick_import_mobaxterm_option_label));
        } else if (Intrinsics.areEqual(item, ImportOptionType.PuTTY.INSTANCE)) {
            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_putty));
            binding.title.setText(context.getString(R.string.quick_import_putty_option_label));
        } else if (Intrinsics.areEqual(item, ImportOptionType.SecureCRT.INSTANCE)) {
            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_securecrt));
            binding.title.setText(context.getString(R.string.quick_import_securecrt_option_label));
        } else if (Intrinsics.areEqual(item, ImportOptionType.SshConfig.INSTANCE)) {
            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file));
            binding.title.setText(context.getString(R.string.quick_import_ssh_config_option_label));
        } else {
            // Throwing here happens before any view is touched, so the icon, title and click
            // listener stay as the previous bind left them.
            throw new NoWhenBranchMatchedException();
        }
        // The listener is replaced on every successful bind. The lambda captures this bind's item,
        // so a recycled holder reports the option it currently shows rather than an earlier one.
        binding.container.setOnClickListener(view -> onOptionClicked(ImportOptionViewHolder.this, item, view));
    }

    private static void onOptionClicked(
            final ImportOptionViewHolder holder,
            final ImportOptionType item,
            final View view
    ) {
        holder.onClick.invoke(item);
    }
}
