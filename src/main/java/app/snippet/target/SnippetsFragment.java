/*
 * Each reload builds two row lists from the local snippet and package tables, filtered by the open
 * package and the search text and sorted by the SortHolder's comparators. One is entries, with
 * package items and then snippet items in list order; the other is packageRows, one container per
 * package. A ConcatAdapter shows packageRows through HostListAdapter, then the snippet part of
 * entries through EntriesAdapter, which shifts its positions by the package count before calling
 * the fragment's position-based handlers. openPackageId chooses the level, and opening a package,
 * going back, searching and sorting all end in reload. A long press on a snippet keeps it in
 * pickedSnippet for the action mode.
 */
package app.snippet.target;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import app.di.ServiceContainer;
import app.hostmenu.SearchViewController;
import app.navigation.BottomAppBarFabController;
import app.navdrawer.PackageItemIdComparator;
import app.navdrawer.PackageItemLabelComparator;
import app.quaviria.CheckedChangeListener;
import app.quaviria.InteractListener;
import listitem.ListItemContainer;
import listitem.PackageItemContainer;
import listitem.SnippetViewHolder;
import databinding.SnippetItemBinding;
import snippets.SnippetClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.screens.ListLoadingHost;

/**
 * The snippets screen of the drawer: at the root the snippet packages and the snippets outside any
 * package, inside an open package its snippets. A tap on a snippet goes to the listener, a tap on a
 * package opens it; back leaves an open package first.
 */
public class SnippetsFragment extends Fragment implements InteractListener, ActionMode.Callback, ListLoadingHost {

    /**
     * A raw comparator whose casts assume a list of SnippetItem only. compareToIgnoreCase puts
     * "apple" before "Banana".
     */
    private static final Comparator BY_TITLE = (first, second) ->
            ((SnippetItem) first).getTitle().compareToIgnoreCase(((SnippetItem) second).getTitle());

    protected RecyclerView recyclerView;
    /**
     * Holds the comparators that reload sorts with; applySort swaps them and reloads.
     */
    protected final SortHolder sortHolder = new SortHolder();
    /** Packages first, then snippets, in the order the list shows them. */
    private final List<Object> entries = new ArrayList<>();
    /** Package rows (first), then snippet rows. */
    private final ArrayList<ListItemContainer> packageRows = new ArrayList<>();
    /**
     * Package rows come first in the ConcatAdapter, so index i of packageRows is also index i of
     * entries, which onItemClick looks up.
     */
    private final HostListAdapter packagesAdapter = new HostListAdapter(packageRows, this);
    private final EntriesAdapter snippetsAdapter = new EntriesAdapter();
    private SnippetClickListener listener;
    /**
     * Null at the root; otherwise the local id of the open package, which is compared with each
     * snippet's package id.
     */
    private Long openPackageId;
    /** The breadcrumb above the list; a tap on its root header leaves the open package. */
    private PackagePathView pathView;
    /** The snippet a long press picked; the action mode's run item runs it. */
    private SnippetItem pickedSnippet;
    /** The bottom bar's search text, lower case; the list shows only the rows that hold it. */
    private String searchText = "";

    public void setListener(SnippetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snippets_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Packages first, snippets second; EntriesAdapter's position offset relies on this order.
        recyclerView.setAdapter(new ConcatAdapter(packagesAdapter, snippetsAdapter));
        // A tap on the breadcrumb root runs onBackPressedHandled, which leaves an open package and
        // does nothing at the root.
        pathView = new PackagePathView(getActivity(), view.findViewById(R.id.package_path_container),
                root -> onBackPressedHandled(), null,
                ServiceContainer.getInstance().getSnippetPackageDBAdapter());
        // The search starts empty each time the page shows.
        searchText = "";
        SearchViewController.attachToBottomBar(requireActivity(), text -> {
            // Lower-cased the same way matches lower-cases row texts, so "Git" typed matches "git
            // status".
            searchText = text.toLowerCase(Locale.ENGLISH);
            reload();
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The floating "+" opens the editor for a new snippet.
        BottomAppBarFabController controller = new BottomAppBarFabController();
        controller.bind(requireActivity());
        controller.setFabIcon(R.drawable.ic_plus_action);
        controller.setFabClickListener(v -> {
            // The listener may not be set yet; a tap then does nothing.
            if (listener != null) {
                listener.onNewSnippet();
            }
        });
        controller.setFabVisibilityCondition(() -> false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up snippets and packages that changed in the tables while the screen was hidden.
        reload();
    }

    /** A package-only list shows no snippets outside a package at its root. */
    protected boolean isPackageOnly() {
        return false;
    }

    protected boolean isRootEmpty() {
        // True only at the root when nothing at all is listed. Since entries holds only what
        // matched, an active search with no hits also counts as empty.
        return openPackageId == null && entries.isEmpty();
    }

    /** Reads the packages and snippets of the current level again. */
    @Override
    public int getTitleResId() {
        // Implementing this one ends the two ListLoadingHost title defaults, which would otherwise
        // call each other.
        return R.string.snippets_title;
    }

    public void clearSearchMode() {
        searchText = "";
        // Drops the filter and rebuilds the rows of the current level.
        reload();
    }

    /** True at the root (nothing left to go back to here); inside a package it goes up to the root. */
    public boolean onBackPressedHandled() {
        if (openPackageId == null) {
            return true;
        }
        // Only one package level exists, so going back always lands at the root and reports false.
        openPackageId = null;
        reload();
        return false;
    }

    public void openPackage(long packageId) {
        // The search text is kept, so the package's snippets are filtered by it too.
        openPackageId = packageId;
        reload();
    }

    public SnippetItem getSnippetItem(int position) {
        // Positions index entries; a package position gives null here, just as a snippet position
        // gives null from getPackageItem.
        Object entry = entries.get(position);
        return entry instanceof SnippetItem ? (SnippetItem) entry : null;
    }

    public PackageItem getPackageItem(int position) {
        Object entry = entries.get(position);
        return entry instanceof PackageItem ? (PackageItem) entry : null;
    }

    private void reload() {
        ServiceContainer container = ServiceContainer.getInstance();
        List<SnippetItem> snippets = new ArrayList<>();
        // All snippets not deleted are read at every level, because the package counts below need
        // all of them.
        for (SnippetDBModel snippet : container.getSnippetDBAdapter().getItemListWhichNotDeleted()) {
            snippets.add(new SnippetItem(snippet));
        }
        List<PackageItem> packages = new ArrayList<>();
        if (openPackageId == null) {
            for (SnippetPackageDBModel snippetPackage : container.getSnippetPackageDBAdapter().getItemListWhichNotDeleted()) {
                // Counts every snippet of the package before the search filter: a package with 4
                // snippets shows 4 even if only 1 matches.
                int count = 0;
                for (SnippetItem snippet : snippets) {
                    if (Objects.equals(snippet.getPackageId(), snippetPackage.getIdInDatabase())) {
                        count++;
                    }
                }
                // A package is kept by its label alone; a matching snippet inside it does not keep
                // it.
                if (matches(snippetPackage.getLabel())) {
                    packages.add(new PackageItem(snippetPackage, count));
                }
            }
        }
        List<SnippetItem> shown = new ArrayList<>();
        for (SnippetItem snippet : snippets) {
            // At the root, snippets with a null package id match, since Objects.equals(null, null)
            // is true, unless isPackageOnly says otherwise. Inside a package, only that package's
            // snippets match. A snippet then stays when its title or its script holds the search
            // text.
            if (Objects.equals(snippet.getPackageId(), openPackageId) && !(openPackageId == null && isPackageOnly())
                    && (matches(snippet.getTitle()) || matches(snippet.getScript()))) {
                shown.add(snippet);
            }
        }
        // Packages exist only at the root, so inside a package this sorts an empty list.
        Collections.sort(packages, sortHolder.packageComparator);
        Collections.sort(shown, sortHolder.snippetComparator);
        // Packages are wrapped before snippets, so the data already runs in list order.
        List<KeyContainers.KeyEntry> data = new ArrayList<>();
        for (PackageItem packageItem : packages) {
            data.add(new KeyContainers.KeyEntry(packageItem));
        }
        for (SnippetItem snippet : shown) {
            data.add(new KeyContainers.KeyEntry(snippet));
        }
        // No loader is involved here, so null stands in its place.
        onLoadFinished(null, data);
    }

    private boolean matches(String text) {
        // An empty search matches everything. Otherwise null text never matches, and "pull"
        // matches "Git Pull" after lower-casing.
        return searchText.isEmpty() || (text != null && text.toLowerCase(Locale.ENGLISH).contains(searchText));
    }

    /** The rows of the current level (packages, then snippets); a subclass may filter them. */
    public void onLoadFinished(Loader<List<KeyContainers.KeyEntry>> loader, List<KeyContainers.KeyEntry> data) {
        onDataLoaded(loader, data);
    }

    public void onDataLoaded(Loader<List<KeyContainers.KeyEntry>> loader, List<KeyContainers.KeyEntry> data) {
        entries.clear();
        packageRows.clear();
        // Two passes keep every package ahead of every snippet in entries, whatever order data
        // comes in; an entry holding neither is skipped.
        for (KeyContainers.KeyEntry entry : data) {
            if (entry.packageItem != null) {
                entries.add(entry.packageItem);
                packageRows.add(new PackageItemContainer(entry.packageItem));
            }
        }
        for (KeyContainers.KeyEntry entry : data) {
            if (entry.snippet != null) {
                entries.add(entry.snippet);
            }
        }
        // Both adapters are notified in full, because the counts and positions of both change
        // together.
        packagesAdapter.notifyDataSetChanged();
        snippetsAdapter.notifyDataSetChanged();
        // pathView is null until onCreateView has run.
        if (pathView != null) {
            pathView.setCurrentPackage(openPackageId);
        }
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        SnippetItem snippetItem = getSnippetItem(position);
        if (snippetItem != null) {
            if (listener != null) {
                listener.onSnippetClick(snippetItem.getId());
            }
        } else {
            // Package taps never reach the listener; they switch the level instead.
            openPackage(getPackageItem(position).getId());
        }
    }

    /** A long press on a snippet offers its actions (run) in an action mode. */
    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkedChangeListener) {
        // Stored even when null, so a long press on a package clears an earlier pick; only
        // snippets start the action mode.
        pickedSnippet = getSnippetItem(position);
        if (pickedSnippet == null || !(getActivity() instanceof AppCompatActivity)) {
            return false;
        }
        ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        return true;
    }

    public boolean onDragStart(int position, Point point, CheckedChangeListener checkedChangeListener) {
        // Returning false means no drag ever begins from here.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.snippets_contextual_menu, menu);
        // pickedSnippet is set here, because onItemLongClick starts the mode only after checking
        // it.
        mode.setTitle(pickedSnippet.getTitle());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Other items, and taps after the pick was cleared, are left unhandled.
        if (item.getItemId() != R.id.run_snippet || pickedSnippet == null) {
            return false;
        }
        // The id is read first, because finishing the mode leads to onDestroyActionMode, which
        // clears pickedSnippet.
        long id = pickedSnippet.getId();
        mode.finish();
        if (listener != null) {
            listener.onSnippetRun(id);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the pick keeps a later run item from acting on an old snippet.
        pickedSnippet = null;
    }

    /** The list order: by name (the default) or by date, newest first. */
    protected class SortHolder {
        private Comparator packageComparator = new PackageItemLabelComparator();
        private Comparator snippetComparator = BY_TITLE;

        public void applySort(int menuItemId) {
            if (menuItemId == R.id.sort_type_by_date) {
                packageComparator = new PackageItemIdComparator();
                snippetComparator = new SnippetIdComparator();
            } else {
                // Any id other than sort_type_by_date restores sorting by name.
                packageComparator = new PackageItemLabelComparator();
                snippetComparator = BY_TITLE;
            }
            // The new order shows at once. It is held only in this instance, so a new fragment
            // starts sorted by name.
            reload();
        }
    }

    /** The snippet rows, after the package rows; their positions count from the first snippet. */
    private class EntriesAdapter extends RecyclerView.Adapter<SnippetViewHolder> {
        private final InteractListener rowListener = new InteractListener() {
            @Override
            public void onItemClick(int position, CheckedChangeListener listener) {
                // Positions here count from this adapter's first row; adding the package count
                // turns them into entries indexes. With 2 packages, snippet row 0 becomes index 2.
                SnippetsFragment.this.onItemClick(packageRows.size() + position, listener);
            }

            @Override
            public boolean onItemLongClick(int position, CheckedChangeListener listener) {
                return SnippetsFragment.this.onItemLongClick(packageRows.size() + position, listener);
            }
        };

        @Override
        public SnippetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SnippetItemBinding binding = SnippetItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // The touch listener returns false, so touches are not consumed here.
            return new SnippetViewHolder(binding, rowListener, (view, event) -> false);
        }

        @Override
        public void onBindViewHolder(SnippetViewHolder holder, int position) {
            // Gives the holder the search text as its one search word, or no words when the search
            // is empty.
            holder.setSearchWords(searchText.isEmpty() ? new String[0] : new String[]{searchText});
            holder.bind(new KeyContainers.KeyEntry(getSnippetItem(packageRows.size() + position)), false);
        }

        @Override
        public int getItemCount() {
            // Everything in entries after the packages: 3 packages and 5 snippets give 5 rows.
            return entries.size() - packageRows.size();
        }
    }
}
