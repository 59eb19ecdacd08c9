/*
 * Rebuilds the quick connect suggestion list whenever its inputs change, from protocol hints that
 * the typed text begins and from recent hosts loaded by onShown. Each setter that changes those
 * inputs calls update, which refills the shared suggestions list in place. The ArrayAdapter made
 * in onCreateView wraps that same list, so notifying it is enough to redraw. setUserTyping does
 * not rebuild, so its effect shows at the next filter or toggle. A click goes to the listener as a
 * host or a hint, depending on whether the entry carries a connection.
 */
package app.suggestions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.cache.LastConnectionRepository;
import app.history.UsedHostMapper;
import app.suggestions.model.Suggestion;

import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The suggestion list under the quick connect input: recent connections whose address or alias
 * holds the typed text, and, while the text is a start of one, the protocol words to type.
 * Nothing is listed while suggestions are turned off.
 */
public class SuggestionsFragment extends Fragment {

    /**
     * Each hint ends in a space; update trims it before comparing, so a fully typed word stops
     * being offered.
     */
    private static final String[] protocolHints = new String[]{"ssh ", "mosh ", "telnet "};

    public interface OnSuggestionClickListener {
        void onHostClick(Suggestion host);

        void onHintClick(Suggestion hint);
    }

    private final List<Suggestion> suggestions = new ArrayList<>();
    private final List<UsedHost> recentHosts = new ArrayList<>();
    private ArrayAdapter<Suggestion> adapter;
    private OnSuggestionClickListener listener;
    private boolean suggestionsEnabled;
    private boolean userTyping;
    private String filterText = "";

    public void setSuggestionsEnabled(boolean enabled) {
        suggestionsEnabled = enabled;
        update();
    }

    public void setUserTyping(boolean typing) {
        userTyping = typing;
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    public void filter(String text) {
        // Null is stored as empty, which update treats as no filter, so every recent host is
        // listed.
        filterText = text == null ? "" : text;
        update();
    }

    /** Reads the recent connections again each time the screen is shown. */
    public void onShown() {
        recentHosts.clear();
        // With suggestions off the cache stays empty, so turning them on later lists no hosts
        // until onShown runs again.
        if (suggestionsEnabled) {
            recentHosts.addAll(UsedHostMapper.map(
                    LastConnectionRepository.getInstance().getRecentConnectionsBlocking()));
        }
        update();
    }

    public void onHidden() {
        recentHosts.clear();
        update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, suggestions);
        list.setAdapter(adapter);
        // The click reads the same list the adapter shows, so the position maps straight to its
        // entry.
        list.setOnItemClickListener((parent, view, position, id) -> onSuggestionClick(suggestions.get(position)));
        return list;
    }

    @Override
    public void onDestroyView() {
        // With no adapter, update still rebuilds the list but skips the notify; the next
        // onCreateView wraps the already current list.
        adapter = null;
        super.onDestroyView();
    }

    private void onSuggestionClick(Suggestion suggestion) {
        if (listener == null) {
            return;
        }
        if (suggestion.getConnection() != null) {
            listener.onHostClick(suggestion);
        } else {
            listener.onHintClick(suggestion);
        }
    }

    private void update() {
        suggestions.clear();
        if (suggestionsEnabled) {
            // Example: typed "mo" keeps "mosh " (it starts with "mo" and the trimmed "mosh"
            // differs). Typed "mosh" drops it, since the trimmed hint equals the text. Typed "s"
            // keeps only "ssh ".
            String typed = filterText.trim().toLowerCase(Locale.ROOT);
            // Protocol words are offered only once the user types and the text starts one.
            if (userTyping && !typed.isEmpty()) {
                for (String hint : protocolHints) {
                    if (hint.startsWith(typed) && !hint.trim().equals(typed)) {
                        suggestions.add(new Suggestion(hint, null));
                    }
                }
            }
            for (UsedHost host : recentHosts) {
                // A null address counts as empty, so such a host matches only by alias or when
                // nothing is typed; an empty alias falls back to the address for both matching and
                // display.
                String address = host.getHost() == null ? "" : host.getHost();
                String alias = TextUtils.isEmpty(host.getAlias()) ? address : host.getAlias();
                if (typed.isEmpty() || address.toLowerCase(Locale.ROOT).contains(typed)
                        || alias.toLowerCase(Locale.ROOT).contains(typed)) {
                    // Hints are added before this loop, so they sit above the hosts.
                    suggestions.add(new Suggestion(alias, host));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
