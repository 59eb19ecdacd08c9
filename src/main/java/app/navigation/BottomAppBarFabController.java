/*
 * Drives the visibility, icon, menu and tint of an activity's bottom app bar and its floating
 * action button. bind must run first: it looks both views up by id, and until then, or when a view
 * is absent, the other calls leave that view alone. Show and hide requests are posted to the
 * view's message queue, so they run later on the UI thread. A fab condition returning true hides
 * the fab; that result is handed to the bar callback, which decides whether the bar hides too. An
 * optional extra condition can block refreshVisibility and restoreVisibility outright.
 */
package app.navigation;

import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.server.auditor.ssh.client.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BottomAppBarFabController {
    private BottomAppBar bottomAppBar;
    private FloatingActionButton fab;

    /**
     * Returns true when the fab should be hidden; null means no condition has been set.
     */
    private Function0 visibilityCondition;
    /**
     * Receives whether the fab condition says hide, and returns true when the bottom app bar
     * should be hidden.
     */
    private Function1 visibilityCallback;
    /**
     * Icon resource last requested through setFabIcon; 0 means none, and the show callback then
     * keeps the fab's current image.
     */
    private int iconRes;
    /**
     * Set to true once a show animation completes, and back to false when a hide starts.
     */
    private boolean fabShown;
    // Set while a show animation started here has not finished yet
    private boolean fabShowing;
    /**
     * When set and returning false, refreshVisibility and restoreVisibility return without
     * changing anything.
     */
    private Function0 extraCondition;

    /**
     * The field is checked again inside the posted runnable because bind can reassign it, possibly
     * to null, before the runnable runs.
     */
    private void hideBottomAppBar() {
        if (bottomAppBar != null) {
            bottomAppBar.post(() -> {
                if (bottomAppBar != null) {
                    bottomAppBar.performHide();
                }
            });
        }
    }

    private void hideFab() {
        if (fab != null) {
            fab.post(() -> {
                // Skips hiding when isOrWillBeHidden() reports true, so a hide that is already underway is not
                // started again.
                if (fab != null && !fab.isOrWillBeHidden()) {
                    // Cleared first so setFabIcon no longer treats the fab as mid-show.
                    fabShowing = false;
                    if (fab != null) {
                        fab.hide();
                    }
                    fabShown = false;
                }
            });
        }
    }

    private void showBottomAppBar() {
        if (bottomAppBar != null) {
            bottomAppBar.post(() -> {
                if (bottomAppBar != null) {
                    bottomAppBar.performShow();
                }
            });
        }
    }

    private void showFab() {
        if (fab != null) {
            fab.post(() -> {
                // Skips showing when isOrWillBeShown() reports true, so a show already underway or finished is
                // not started again.
                if (fab != null && !fab.isOrWillBeShown()) {
                    // Set before show() so that a setFabIcon arriving during the animation
                    // restarts it with the new icon; FabShownCallback clears it on completion.
                    fabShowing = true;
                    if (fab != null) {
                        fab.show(new FabShownCallback(BottomAppBarFabController.this));
                    }
                }
            });
        }
    }

    public void setHideCallback(@NonNull Function1<? super Boolean, ?> hideCondition) {
        visibilityCallback = hideCondition;
        // The callback is invoked right away with the current fab state, false when no fab
        // condition is set. Example: a condition returning true and a callback that echoes its
        // input hide the bar.
        if ((Boolean) hideCondition.invoke(visibilityCondition != null && (Boolean) visibilityCondition.invoke())) {
            hideBottomAppBar();
        } else {
            showBottomAppBar();
        }
    }

    public void setFabVisibilityCondition(@NonNull Function0 hideCondition) {
        visibilityCondition = hideCondition;
        // Applied at once: true hides the fab, false shows it.
        if ((Boolean) hideCondition.invoke()) {
            hideFab();
        } else {
            showFab();
        }
    }

    public void setExtraCondition(Function0 condition) {
        extraCondition = condition;
    }

    public void setFabClickListener(@NonNull View.OnClickListener listener) {
        if (fab != null) {
            fab.setOnClickListener(listener);
        }
    }

    public void refreshVisibility() {
        if (extraCondition != null && !(boolean) extraCondition.invoke()) return;

        // Kept as a nullable Boolean so that, with no condition set, the fab is neither shown nor
        // hidden.
        Boolean conditionValue = visibilityCondition != null ? (Boolean) visibilityCondition.invoke() : null;
        if (Boolean.TRUE.equals(conditionValue)) {
            hideFab();
        } else if (Boolean.FALSE.equals(conditionValue)) {
            showFab();
        }

        // The bar callback sees true only when the fab condition returned true; a missing
        // condition counts as false. With no callback, the bar stays as it is.
        Boolean barCondition = visibilityCallback != null ? (Boolean) visibilityCallback.invoke(Boolean.TRUE.equals(conditionValue)) : null;
        if (Boolean.TRUE.equals(barCondition)) {
            hideBottomAppBar();
        } else if (Boolean.FALSE.equals(barCondition)) {
            showBottomAppBar();
        }
    }

    /**
     * Returns null when there is no bar, no item with that id, or the item is not a MenuItemImpl.
     */
    public MenuItemImpl findMenuItem(int menuItemId) {
        Menu menu = bottomAppBar != null ? bottomAppBar.getMenu() : null;
        MenuItem foundMenuItem = menu != null ? menu.findItem(menuItemId) : null;
        if (foundMenuItem instanceof MenuItemImpl) {
            return (MenuItemImpl) foundMenuItem;
        } else {
            return null;
        }
    }

    public Menu getMenu() {
        return bottomAppBar != null ? bottomAppBar.getMenu() : null;
    }

    /**
     * Ignores every condition; a later refreshVisibility can reverse it.
     */
    public void hideAll() {
        hideBottomAppBar();
        hideFab();
    }

    public void showAll() {
        showBottomAppBar();
        showFab();
    }

    /**
     * Static nested listener that holds the controller explicitly; when the show animation ends it
     * applies the stored icon and records that the fab is fully shown.
     */
    private static final class FabShownCallback extends FloatingActionButton.OnVisibilityChangedListener {
        final BottomAppBarFabController controller;

        FabShownCallback(BottomAppBarFabController controller) {
            this.controller = controller;
        }

        @Override
        public void onShown(@NonNull FloatingActionButton fab) {
            super.onShown(fab);

            // Reapplies iconRes so an icon changed while the fab was mid-show ends up on the
            // visible fab.
            if (controller.iconRes != 0) fab.setImageResource(controller.iconRes);
            controller.fabShown = true;
            controller.fabShowing = false;
        }
    }

    public void bind(@NonNull FragmentActivity activity) {
        bottomAppBar = activity.findViewById(R.id.bottom_app_bar);
        fab = activity.findViewById(R.id.material_fab);

        Integer fabTintColor = null;

        if (bottomAppBar != null) {
            ColorStateList barTint = bottomAppBar.getBackgroundTint();
            if (barTint != null) {
                // The fab tint is the fab_container_tint color composited over the bar's default
                // background color, so the fab blends with the bar when that color has
                // transparency.
                int alphaColor = ContextCompat.getColor(activity, R.color.fab_container_tint);
                fabTintColor = ColorUtils.compositeColors(alphaColor, barTint.getDefaultColor());
            }
        }

        // Without a bar or a bar tint, the fab keeps its own tint.
        if (fabTintColor != null && fab != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(fabTintColor));
        }
    }

    public void setBottomAppBarMenu(int menuRes) {
        if (bottomAppBar != null) {
            bottomAppBar.replaceMenu(menuRes);
        }
    }

    public void setFabIcon(int iconRes) {
        if (fab != null) {
            // Posted so it is ordered with the posted show and hide calls; an unchanged icon id
            // does nothing.
            fab.post(() -> {
                if (BottomAppBarFabController.this.iconRes != iconRes) {
                    BottomAppBarFabController.this.iconRes = iconRes;

                    if (!fabShowing) {
                        if (fab != null) fab.setImageResource(iconRes);
                    } else {
                        // During a show animation the fab is hidden and shown again; both calls
                        // post, so they run after the new image below is set, and the show's
                        // callback applies iconRes once more.
                        BottomAppBarFabController.this.hideFab();
                        if (fab != null) fab.setImageResource(iconRes);
                        BottomAppBarFabController.this.showFab();
                    }
                }
            });
        }
    }

    public void setMenuItemClickListener(@NonNull Toolbar.OnMenuItemClickListener listener) {
        if (bottomAppBar != null) {
            bottomAppBar.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * Unlike refreshVisibility, touches only the fab and shows it when no condition is set.
     */
    public void restoreVisibility() {
        if (extraCondition != null && !(boolean) extraCondition.invoke()) {
            return;
        }
        if (visibilityCondition != null && (Boolean) visibilityCondition.invoke()) {
            hideFab();
        } else {
            showFab();
        }
    }
}
