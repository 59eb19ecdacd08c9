/*
 * Drives the home-screen connection list widget. onUpdate registers this provider once per process
 * on the application context for the action_send_connections broadcast, then rebuilds each widget
 * id it was given; onReceive rebuilds every placed instance when that broadcast arrives.
 * updateWidget picks a layout from the theme mode, binds the list to SaListRemoteViewsService, and
 * sets the empty-view text and tap targets from the is_widget_enabled preference. It then pushes
 * the views and asks the list to reload.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

public class SaListWidgetProvider extends AppWidgetProvider {

    /**
     * Static because the system creates a new receiver object for each broadcast, so an instance
     * field would reset every time.
     */
    private static boolean sReceiverRegistered = false;

    private void setupRemoteAdapter(RemoteViews remoteViews, Context context, int widgetId){
        Intent intent = new Intent(context, SaListRemoteViewsService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent.filterEquals ignores extras, so the widget id is also encoded into the data URI;
        // without it, intents for different widgets would compare equal and could be served the
        // same list factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(widgetId, R.id.lvList, intent);
        // The empty view replaces the list while the adapter reports zero rows.
        remoteViews.setEmptyView(R.id.lvList, R.id.tvEmptyView);
    }

    private void setupOpenAppIntents(RemoteViews remoteViews, Context context) {
        Intent activityIntent = new Intent(context,
                SshNavigationDrawerActivity.class);
        activityIntent.setAction("action_on_click");

        // From Android 12 a PendingIntent must state its mutability, and the list template must be
        // mutable so each row's fill-in intent can add its extras.
        int flags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        ActivityOptions options = ActivityOptions.makeBasic();

        // On Android 14 and later the creator explicitly allows the activity start when the widget
        // tap fires this intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        }

        // All three PendingIntents use request code 0 but differ in action, so they stay distinct
        // instead of replacing one another.
        PendingIntent deeplinkPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, flags, options.toBundle());
        remoteViews.setPendingIntentTemplate(R.id.lvList, deeplinkPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.llWidgetHeader, deeplinkPendingIntent);
    }

    private void setupQuickConnect(RemoteViews remoteViews, Context context) {
        Intent activityIntent = new Intent(context, SshNavigationDrawerActivity.class);
        activityIntent.setAction("action_open_quick_connect");

        int flags = 0;

        // Immutable here because the quick-connect tap needs no fill-in data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        ActivityOptions options = ActivityOptions.makeBasic();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        }

        PendingIntent deeplinkPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, flags, options.toBundle());
        remoteViews.setOnClickPendingIntent(R.id.ImageViewQuickConnect, deeplinkPendingIntent);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Defaults to false when the preference was never written, so the locked text is shown.
        boolean isWidgetEnabled = AppStorage.getInstance().getSharedPreferences().getBoolean("is_widget_enabled", false);
        RemoteViews remoteViews;
        // Theme mode 0 selects the white layout, 1 the dark one, and any other value the default
        // layout.
        switch (AppStorage.getInstance().getThemeMode()) {
            case 0:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget_white);
                break;

            case 1:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget_dark);
                break;

            default:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget);
                break;
        }
        setupRemoteAdapter(remoteViews, context, widgetId);
        // While disabled, the empty view shows the lock text and tapping it opens the activity
        // with action_learn_more_pro; when enabled, it only shows the empty-list text.
        if (!isWidgetEnabled) {
            remoteViews.setTextViewText(R.id.tvEmptyView, context.getString(R.string.lock_widget_list_text));
            Intent activityIntent = new Intent(context, SshNavigationDrawerActivity.class);
            activityIntent.setAction("action_learn_more_pro");

            int flags = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            ActivityOptions options = ActivityOptions.makeBasic();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            }

            PendingIntent deeplinkPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, flags, options.toBundle());
            remoteViews.setOnClickPendingIntent(R.id.tvEmptyView, deeplinkPendingIntent);
        } else {
            remoteViews.setTextViewText(R.id.tvEmptyView, context.getString(R.string.empty_widget_list));
        }

        setupOpenAppIntents(remoteViews, context);
        setupQuickConnect(remoteViews, context);

        appWidgetManager.updateAppWidget(widgetId, remoteViews);

        // updateAppWidget alone does not refresh collection rows; this call makes the bound
        // factory reload its data.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,
                R.id.lvList);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only this action triggers a rebuild here; standard widget broadcasts are already
        // dispatched by the superclass call above.
        if (intent.getAction().equals("action_send_connections")) {
            final ComponentName thisWidget = new ComponentName(context,
                    SaListWidgetProvider.class);
            int[] allWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(thisWidget);
            // With no placed instances the array is empty and nothing is updated.
            for (int widgetId : allWidgetIds) {
                updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        filter.addAction("action_send_connections");
        // The provider is registered at runtime on the application context so that the
        // non-exported action_send_connections broadcast reaches it. This registration runs once
        // per process.
        if (!sReceiverRegistered) {
            sReceiverRegistered = true;
            ContextCompat.registerReceiver(TermiusApplication.getAppContext(), this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }
}
