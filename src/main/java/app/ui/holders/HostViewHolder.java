/*
 * Renders a host row by filling the binding's header, OS icon and subtitle from the Host wrapped
 * in a HostItem. Binding arrives through bindContent, which casts the item and hands it to
 * bindHost. The constructor passes the root view and listener up to BaseItemHolder and keeps one
 * HostHeaderFormatter per holder for building subtitles.
 */
package app.ui.holders;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.models.Host;

import app.databinding.HostItemBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.quaviria.HostItem;
import app.quaviria.InteractListener;

import app.icons.OsIconProvider;

import app.database.sync.HostHeaderFormatter;

public final class HostViewHolder extends BaseItemHolder {

    public static final Companion Companion = new Companion(null);

    private final HostItemBinding binding;
    private HostHeaderFormatter formatter;

    public HostViewHolder(
            final HostItemBinding binding,
            final InteractListener interactListener
    ) {
        super(binding.getRoot(), interactListener);
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        this.binding = binding;
        formatter = new HostHeaderFormatter();
    }

    @Override
    public void bindContent(final Object item, final boolean itemVisible) {
        // The cast throws ClassCastException if the adapter binds anything other than a HostItem
        // to this holder.
        bindHost((HostItem) item, itemVisible);
    }

    protected void bindHost(
            final HostItem item,
            final boolean itemVisible
    ) {
        Intrinsics.checkNotNullParameter(item, "item");
        final Context context = itemView.getContext();
        final Host host = item.getHost();
        final SpannableStringBuilder headerBuilder = new SpannableStringBuilder(host.getHeaderText());
        binding.header.setText(headerBuilder);
        binding.osIcon.getIconView().setImageDrawable(
                OsIconProvider.fromOsType(host.getOsModelType()).getDrawable(context));
        // The subtitle is built by the formatter, with an empty string as its second argument. An
        // empty result sets the view to GONE so it takes no space. Any other result sets it back
        // to VISIBLE, since a recycled holder may have hidden it for an earlier host.
        final SpannableStringBuilder subText = formatter.buildSubtitle(host, "");
        binding.subtitle.setText(subText);
        if (TextUtils.isEmpty(subText)) {
            binding.subtitle.setVisibility(View.GONE);
        } else {
            binding.subtitle.setVisibility(View.VISIBLE);
        }
    }

    public static final class Companion {

        private Companion() { }

        public Companion(
                DefaultConstructorMarker defaultConstructorMarker
        ) {
            this();
        }
    }
}
