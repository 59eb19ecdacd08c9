package app.hostmenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import java.util.Collection;

public class SearchViewController {
    private final MenuItemImpl menuItem;
    private final SearchView searchView;

    /**
     * The search view replaces the item's action view and starts collapsed.
     */
    public SearchViewController(Context context, MenuItemImpl menuItem) {
        this.searchView = new SearchView(context);
        this.menuItem = menuItem;
        this.menuItem.setActionView(this.searchView);
        this.searchView.setQueryHint("Search...");

        if (this.menuItem.isActionViewExpanded()) {
            this.menuItem.collapseActionView();
        }
    }

    /**
     * Walks the whole search view tree, so nested icons and text fields are all tinted.
     */
    private void tintSearchViews(int color) {
        // Tint all ImageViews
        Collection<ImageView> imageViews = ViewFinder.findViewsOfType(
            this.searchView,
            ImageView.class
        );

        for (ImageView imageView : imageViews) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        // Tint all TextViews
        Collection<TextView> textViews = ViewFinder.findViewsOfType(
            this.searchView,
            TextView.class
        );

        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    public void collapse() {
        this.menuItem.collapseActionView();
    }

    public void expand() {
        this.menuItem.expandActionView();
    }

    public void applyThemeTint() {
        int themeColor = ContextCompat.getColor(
            this.searchView.getContext(),
            R.color.searchTextColor
        );

        this.tintSearchViews(themeColor);
    }

    public boolean isExpanded() {
        return this.menuItem.isActionViewExpanded();
    }

    public void setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        this.menuItem.setOnActionExpandListener(listener);
    }

    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        this.searchView.setOnQueryTextListener(listener);
    }

    public void setQuery(CharSequence query) {
        // False sets the text without submitting the query.
        this.searchView.setQuery(query, false);
    }
}
