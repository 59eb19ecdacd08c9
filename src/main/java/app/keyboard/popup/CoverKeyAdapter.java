/*
 * Backs a grid of command keys with the adapter's own list of strings, one cell per string. A tap
 * on a cell passes that cell's text to OnCoverKeyClickListener. The constructor and setKeys copy
 * the caller's list, so later edits to it show only after setKeys is called again.
 */
package app.keyboard.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of the keyboard cover, one cell each; a tap reports the key's command to the listener.
 */
public class CoverKeyAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Copied from the caller rather than shared, so the grid changes only through setKeys.
     */
    private final List<String> keys = new ArrayList<>();
    private final OnCoverKeyClickListener listener;

    public CoverKeyAdapter(Context context, List<String> keys, OnCoverKeyClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.keys.addAll(keys);
        this.listener = listener;
    }

    /** Replaces the keys shown, as after a new shortcut group is stored. */
    public void setKeys(List<String> keys) {
        this.keys.clear();
        this.keys.addAll(keys);
        // Makes the attached grid call getCount and getView again for the new keys.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int i) {
        return keys.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids refer to positions and not to particular keys
        // after setKeys.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only a new cell is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_keyboard_textview, parent, false);
        }
        final String command = keys.get(position);
        KeyTextView keyTextView = convertView.findViewById(R.id.more_key);
        keyTextView.setText(command);
        // The background and the listener are set on every bind because a recycled cell still
        // holds the previous key's listener. The lambda captures this position's command.
        keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector);
        keyTextView.setOnClickListener(v -> listener.onCoverKeyClick(command));
        return convertView;
    }

    public interface OnCoverKeyClickListener {
        void onCoverKeyClick(String command);
    }
}
