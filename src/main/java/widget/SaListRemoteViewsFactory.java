/*
 * Supplies the rows of a home-screen collection widget from the list the host database adapter
 * returns for its base adapter. The widget host calls onDataSetChanged to load that list, then
 * getCount and getViewAt for each row, as the RemoteViewsFactory contract has it. getItemId and
 * hasStableIds let the host keep rows matched to hosts by id across reloads, and onDestroy drops
 * the list so nothing stale is shown.
 */
package widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

import app.di.ServiceContainer;

/**
 * The rows of the home-screen widget: the hosts outside any group, by name. A tap on a row opens
 * the main screen with the host's id under "host_item", which connects to it.
 */
public class SaListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Starts empty, so getCount returns 0 until the first onDataSetChanged.
     */
    private List<Host> hosts = new ArrayList<>();

    public SaListRemoteViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Replaces the whole list rather than updating it, so positions passed to getViewAt refer
        // to this latest load.
        hosts = ServiceContainer.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
    }

    @Override
    public void onDestroy() {
        hosts = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return hosts.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Host host = hosts.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        String alias = host.getAlias();
        // Falls back to the host address when the alias is null or empty.
        row.setTextViewText(R.id.widget_item_title, alias == null || alias.isEmpty() ? host.getHost() : alias);
        // A fill-in intent carries only extras; Android merges it into the collection's pending
        // intent template when the row is tapped.
        row.setOnClickFillInIntent(R.id.widget_item_title, new Intent().putExtra("host_item", host.getId()));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Host ids double as item ids, which is what makes hasStableIds true below.
        return hosts.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
