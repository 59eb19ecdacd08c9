/*
 * Shows the function keys F1 to F12 in a six-column grid popup. The constructor sizes the window
 * and passes it to setupPopup with the grid layout. populate then fills the inherited keys list
 * and attaches an adapter that turns each label into a key view. Key presses are not handled here:
 * the listener stored by setTouchListener is attached to each key view when that view is bound, so
 * views bound before it is set keep the earlier listener until they are bound again.
 */
package app.keyboard.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.List;

import keys.KeyTag;

public class AdditionalKeysPopup extends KeyboardBasePopup {

    private View.OnTouchListener touchListener;

    public AdditionalKeysPopup(Context context) {
        super(context);
        // Room for seven 50 dp keys, e.g. 700 px at density 2.0, capped at maxWidth.
        int popupWidth = (int) (50f * density * 7);
        if (popupWidth > maxWidth) {
            popupWidth = maxWidth;
        }
        // Three 38 dp rows, which is 228 px at density 2.0.
        int popupHeight = (int) (38f * density * 3);
        setupPopup(popupWidth, popupHeight, R.layout.popup_additional_grid_view);
        populate();
    }

    @Override
    public void show(View view) {
        // Set before super.show so that, for this showing, the soft keyboard stays usable while
        // the popup is open.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        super.show(view);
    }

    protected void populate() {
        // Appends to the inherited list, so each call adds another set of F1 to F12.
        for (int i = 1; i <= 12; i++) {
            keys.add(String.format("F%d", i));
        }

        KeyGridAdapter keyGridAdapter = new KeyGridAdapter(context, keys);
        gridView.setVerticalSpacing((int) (3.4F * density));
        gridView.setHorizontalSpacing((int) (3.4F * density));
        gridView.setNumColumns(6);
        gridView.setAdapter(keyGridAdapter);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private class KeyGridAdapter extends BaseAdapter {

        private final Context context;
        private final LayoutInflater inflater;
        private final List items;

        KeyGridAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Every property below is reset on each bind, so a recycled view shows only the
                // new key.
                convertView = inflater.inflate(R.layout.more_keyboard_textview, null);
            }

            KeyTextView keyTextView = convertView.findViewById(R.id.more_key);
            keyTextView.setText((CharSequence) keys.get(position));
            keyTextView.setWidth((int) (50f * density));
            keyTextView.setHeight((int) (38f * density));
            keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector);
            // Gives the shared touch listener the touched key's position and label, e.g. position
            // 0 with F1.
            keyTextView.setTag(new KeyTag(position, (String) keys.get(position)));

            keyTextView.setOnTouchListener(touchListener);
            return convertView;
        }
    }
}
