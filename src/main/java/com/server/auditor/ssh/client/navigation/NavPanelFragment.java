/*
 * Shows the in-app notifications in a list. When the view is created, a NotificationsStore is made
 * in the view's lifecycle scope, its state flow is observed as LiveData and a refresh is started.
 * Each state replaces the adapter's rows; any state that is not Success shows an empty list and
 * the empty text. The rows send dismissals to the store and open a notification's attachment
 * through a FileProvider URI.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.di.ServiceLocator;
import app.screens.ListLoadingHost;
import app.sync2.NotificationsStore;
import databinding.NavPanelFragmentBinding;
import databinding.NavPanelNotificationItemBinding;
import notifications.Notification;
import notifications.RichNotification;

/**
 * The main screen's notification panel, opened by the drawer header's bell: the user's in-app
 * notifications (NotificationsStore), each with a dismiss button; a notification's link opens its
 * attachment.
 */
public class NavPanelFragment extends Fragment implements ListLoadingHost {

    /**
     * Only set between onCreateView and onDestroyView.
     */
    private NavPanelFragmentBinding binding;
    /**
     * A new store is made for each view, bound to that view's lifecycle scope.
     */
    private NotificationsStore notificationsStore;
    /**
     * The adapter outlives the view, so a recreated view reuses it and its last rows.
     */
    private final NotificationsAdapter adapter = new NotificationsAdapter();

    @Override
    public int getTitleResId() {
        return R.string.nav_panel_notifications;
    }

    @Override
    public int getTitleRes() {
        // Gives the same title as getTitleResId.
        return getTitleResId();
    }

    @Override
    public boolean isProgressEnabled() {
        // The panel never shows the list-loading progress.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root is not attached here, because the fragment returns it.
        binding = NavPanelFragmentBinding.inflate(inflater, container, false);
        binding.notificationsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.notificationsList.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view lifecycle scope is cancelled when the view is destroyed, which ends the store's
        // work with the view.
        notificationsStore = new NotificationsStore(ServiceLocator.INSTANCE.getNotificationsInteractor(),
                LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()));
        // Observing with the view lifecycle owner stops updates after onDestroyView, when the
        // binding is cleared.
        FlowLiveDataConversions.asLiveData(notificationsStore.getNotificationsState())
                .observe(getViewLifecycleOwner(), this::showNotifications);
        // The refresh is started after the observer is registered.
        notificationsStore.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void showNotifications(NotificationsStore.NotificationsState state) {
        // Any state other than Success is shown as an empty list, which makes the empty text
        // visible.
        List<Notification> notifications = state instanceof NotificationsStore.NotificationsState.Success
                ? ((NotificationsStore.NotificationsState.Success) state).getNotifications()
                : new ArrayList<>();
        adapter.setItems(notifications);
        binding.emptyText.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Shows the attachment that the notification's link names (a cached file) in a viewer the user picks. */
    private void openAttachment(Notification notification) {
        // Only a RichNotification can carry an attachment spec; for any other notification, or a
        // null spec, nothing opens.
        Uri spec = notification instanceof RichNotification ? ((RichNotification) notification).getAttachmentSpec() : null;
        if (spec == null) {
            return;
        }
        // The spec's path is served as a file under the package name plus ".attachments" as the
        // authority.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".attachments",
                new File(spec.getPath()));
        // The read grant lets the picked viewer open the URI.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with the notification's description.
        startActivity(Intent.createChooser(view, notification.getDescription()));
    }

    private final class NotificationsAdapter extends RecyclerView.Adapter<NotificationHolder> {

        private List<Notification> items = new ArrayList<>();

        /**
         * Keeps the given list itself and redraws every row.
         */
        void setItems(List<Notification> notifications) {
            items = notifications;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NotificationHolder(NavPanelNotificationItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {
            Notification notification = items.get(position);
            holder.item.title.setText(notification.getTitle());
            holder.item.description.setText(notification.getDescription());
            holder.item.date.setText(notification.getDate());
            // The adapter is not changed here; the row changes only when the store emits a new
            // state.
            holder.item.dismissButton.setOnClickListener(
                    button -> notificationsStore.dismiss(notification.getId()));
            // A tap on the description opens the attachment, if the notification has one.
            holder.item.description.setOnClickListener(link -> openAttachment(notification));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static final class NotificationHolder extends RecyclerView.ViewHolder {

        /**
         * The holder keeps the row's binding so onBindViewHolder can reach its views.
         */
        final NavPanelNotificationItemBinding item;

        NotificationHolder(NavPanelNotificationItemBinding item) {
            super(item.getRoot());
            this.item = item;
        }
    }
}
