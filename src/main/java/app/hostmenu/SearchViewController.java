/*
 * Installs a SearchView as a menu item's action view and wraps the expand, collapse, query and
 * listener calls on that item and view. attachToBottomBar wires a controller into a freshly bound
 * bottom app bar menu. applyThemeTint recolours every icon and text inside the SearchView by
 * walking its view hierarchy with ViewFinder.
 */
package app.hostmenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.navigation.BottomAppBarFabController;

import com.server.auditor.ssh.client.R;

import java.util.Collection;
import java.util.function.Consumer;

public class SearchViewController {
    private final MenuItemImpl menuItem;
    private final SearchView searchView;

    public SearchViewController(Context context, MenuItemImpl menuItem) {
        this.searchView = new SearchView(context);
        this.menuItem = menuItem;
        this.menuItem.setActionView(this.searchView);
        this.searchView.setQueryHint("Search...");

        // The controller always starts collapsed, even if the item was left expanded before.
        if (this.menuItem.isActionViewExpanded()) {
            this.menuItem.collapseActionView();
        }
    }

    /**
     * Walks the SearchView at every depth. The query field is a TextView, so the typed text takes
     * the colour as well as the hint and labels.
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

    /** Gives a page the bottom bar's search: each text typed there goes to the listener. */
    public static void attachToBottomBar(FragmentActivity activity, Consumer<String> listener) {
        // Each call creates and binds a new bottom-bar controller and loads the grid menu into it.
        // If that menu has no search item, the method returns without attaching anything.
        BottomAppBarFabController bottomBar = new BottomAppBarFabController();
        bottomBar.bind(activity);
        bottomBar.setBottomAppBarMenu(R.menu.grid_menu);
        MenuItemImpl item = bottomBar.findMenuItem(R.id.search);
        if (item == null) {
            return;
        }
        new SearchViewController(activity, item).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is handled the same way as a text change, so the listener receives
                // the final text in both cases. Returning true marks the event as handled, so the
                // SearchView takes no default action.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // A null text is passed on as "", so the listener never receives null.
                listener.accept(text == null ? "" : text);
                return true;
            }
        });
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

        // The colour is looked up in the SearchView's own context, which is the context given to
        // the constructor.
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
        // Passing false sets the text without submitting it, so onQueryTextSubmit does not fire.
        this.searchView.setQuery(query, false);
    }
}
