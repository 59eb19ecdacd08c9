/*
 * Keeps a RecyclerView in a grid whose column count follows its current width. attach or
 * attachWithColumnWidth registers a layout listener; each layout change posts a recompute, which
 * builds a fresh GridLayoutManager only when the width differs from the last one applied. detach
 * removes the listener and forgets the view and width, so a later attach starts over.
 */
package app.navigation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class ResponsiveGridController {
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Width of the last grid applied; starting at 0 means a layout that still reports zero width
     * builds no grid.
     */
    private int lastWidth = 0;
    private View.OnLayoutChangeListener layoutChangeListener;

    private void updateGridColumns(@NonNull Activity activity, int columnWidth) {
        applyGridColumns(activity, columnWidth);
    }

    private void onViewLayoutChanged(@NonNull Activity activity, int columnWidth,
                                     View v, int oldLeft, int oldTop, int oldRight, int oldBottom,
                                     int left, int top, int right, int bottom) {
        if (recyclerView != null) {
            // Deferred with post so the recompute runs outside the layout callback.
            recyclerView.post(() -> updateGridColumns(activity, columnWidth));
        }
    }

    private void applyGridColumns(@NonNull Activity activity, int columnWidth) {
        if (recyclerView == null) return;

        int currentWidth = recyclerView.getWidth();
        if (currentWidth == lastWidth) return;

        // Integer division floors, with at least one column: width 1000 and column 300 give 3
        // spans, width 200 gives 0, raised to 1. columnWidth must be non-zero or this division
        // throws ArithmeticException.
        final int computedSpanCount = currentWidth / columnWidth;
        int spanCount = computedSpanCount < 1 ? 1 : computedSpanCount;
        final int spanColumns = spanCount;
        gridLayoutManager = new GridLayoutManager(activity, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A missing adapter, or a position at or beyond its item count, gets span 0.
                if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= position) {
                    return 0;
                }
                int type = recyclerView.getAdapter().getItemViewType(position);
                // Negative view types and view type 11 take the whole row
                if (type >= 0 && type != 11) {
                    return 1;
                }
                return spanColumns;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Requires an adapter to be set; all items are rebound under the new span layout.
        recyclerView.getAdapter().notifyDataSetChanged();
        lastWidth = currentWidth;
    }

    public void attach(@NonNull Activity activity, @NonNull RecyclerView recyclerView) {
        int columnWidth = activity.getResources().getDimensionPixelSize(R.dimen.host_column_width);
        attachWithColumnWidth(activity, recyclerView, columnWidth);
    }

    public void attachWithColumnWidth(@NonNull Activity activity,
                                      @NonNull RecyclerView recyclerView,
                                      int columnWidth) {
        this.recyclerView = recyclerView;
        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onViewLayoutChanged(activity, columnWidth, v, oldLeft, oldTop, oldRight, oldBottom, left, top, right, bottom);
        this.recyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void detach() {
        if (layoutChangeListener != null && recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        if (layoutChangeListener != null) {
            layoutChangeListener = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        // Reset so the next attach rebuilds the grid even at an unchanged width.
        lastWidth = 0;
    }
}
