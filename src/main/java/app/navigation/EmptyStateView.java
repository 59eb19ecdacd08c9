package app.navigation;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Shows a list screen's empty view when the list is empty and no search is typed, or the
 * "nothing found" search hint when it is empty for a search. Views not set are skipped.
 */
public final class EmptyStateView {
    private View emptyView;
    private View searchHint;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setSearchHint(View searchHint) {
        this.searchHint = searchHint;
    }

    /** The text of the empty view's hint_text view, when it has one. */
    public void setHintText(int resId) {
        if (emptyView != null) {
            TextView hint = emptyView.findViewById(R.id.hint_text);
            if (hint != null) {
                hint.setText(resId);
            }
        }
    }

    public void updateState(boolean isEmpty, String query) {
        boolean searching = !TextUtils.isEmpty(query);
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty && !searching ? View.VISIBLE : View.GONE);
        }
        if (searchHint != null) {
            searchHint.setVisibility(isEmpty && searching ? View.VISIBLE : View.GONE);
        }
    }
}
