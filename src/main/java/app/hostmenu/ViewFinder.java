package app.hostmenu;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ViewFinder {
    /**
     * Recursively find all views of a specific type within the view hierarchy.
     *
     * @param rootViewGroup The root ViewGroup to start the search from.
     * @param type          The class of views to find (e.g., ImageView.class,
     *                      ImageButton.class).
     * @param <T>           The generic type of the views to be returned.
     * @return A Collection of View of the specified type.
     */
    public static <T extends View> Collection<T> findViewsOfType(
        final ViewGroup rootViewGroup,
        final Class<T> type
    ) {
        return collectViewsOfType(
            rootViewGroup,
            type,
            new ArrayList<T>()
        );
    }

    private static <T extends View> Collection<T> collectViewsOfType(
        final ViewGroup parent,
        final Class<T> type,
        final Collection<T> views
    ) {
        // Depth-first; the parent's own class is not checked, only its descendants.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);

            if (type.isAssignableFrom(childView.getClass())) {
                views.add(type.cast(childView));
            }

            if (childView instanceof ViewGroup) {
                collectViewsOfType((ViewGroup) childView, type, views);
            }
        }
        return views;
    }
}
