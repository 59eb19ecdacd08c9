/*
 * Shows a caller-supplied list of key labels as a one-column popup and reports which one is
 * picked. The constructor sizes the window from the label count and the longest label, then clamps
 * the width to the screen. It then builds the grid through setupPopup and populate. showAtTouch
 * places the popup near a touch, and tapping a row hides the popup before passing that row's
 * position to the listener from setListener.
 */
package app.keyboard.popup;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.List;

public class KeyListPopup extends KeyboardBasePopup {

    private OnKeySelectedListener listener;

    /**
     * keys must hold at least one String, since the first element seeds the longest-length search,
     * and the context must be a TerminalActivity for the display lookup below.
     */
    public KeyListPopup(Context context, ArrayList keys) {
        super(context);
        this.keys = keys;
        int maxLength = ((String) keys.get(0)).length();
        for (Object o : keys) {
            if (maxLength < ((String) o).length()) {
                maxLength = ((String) o).length();
            }
        }
        // One 38 dp row per label plus one extra row; three labels at density 2.0 give 38 × 2 × 4
        // = 304 px.
        int popupHeight = (int) (38f * density * (keys.size() + 1));
        // About 9 dp per character of the longest label, e.g. 8 characters at density 2.0 give 144
        // px.
        int popupWidth = (int) (9f * density * maxLength);
        Display display = ((TerminalActivity) this.context)
                .getWindow()
                .getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Clamped to the display width in pixels, so a very long label cannot make the window
        // wider than the screen.
        if (popupWidth > size.x) {
            popupWidth = size.x;
        }
        setupPopup(popupWidth, popupHeight, R.layout.popup_additional_grid_view);
        populate();
    }

    protected void populate() {
        KeyListAdapter keyGridAdapter = new KeyListAdapter(context, keys);
        gridView.setVerticalSpacing((int) (3.4F * density));
        gridView.setHorizontalSpacing((int) (3.4F * density));
        gridView.setNumColumns(1);
        gridView.setAdapter(keyGridAdapter);
    }

    public void setListener(OnKeySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Converts the touch from view coordinates to screen coordinates: a view at x 200 touched at x
     * 300 with density 2.0 gives 200 + (300 − 200) = 300.
     */
    public void showAtTouch(View view, MotionEvent motionEvent) {
        int coordinateArray[] = new int[2];
        view.getLocationOnScreen(coordinateArray);
        // Places the popup at the touch point on screen, shifted 100dp left.
        offset.x = coordinateArray[0] + (int) (motionEvent.getX() - 100 * density);
        offset.y = coordinateArray[1] + (int) (motionEvent.getY());
        // With NO_GRAVITY the offsets are absolute screen positions; the result also stays in the
        // inherited offset field.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, offset.x, offset.y);
    }

    private class KeyListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List items;
        private Context context;

        public KeyListAdapter(Context context, List items) {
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
                convertView = inflater.inflate(R.layout.more_keyboard_textview, null);
            }

            KeyTextView keyTextView = convertView.findViewById(R.id.more_key);
            keyTextView.setText((CharSequence) keys.get(position));
            keyTextView.setWidth((int) (50f * density));
            keyTextView.setHeight((int) (38f * density));
            // Long labels wrap to at most two lines and are cut with an ellipsis after that.
            keyTextView.setSingleLine(false);
            keyTextView.setMaxLines(2);
            keyTextView.setMaxLines(2);
            keyTextView.setEllipsize(TextUtils.TruncateAt.END);
            keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector);

            keyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides before notifying, so the listener runs after the popup is dismissed;
                    // with no listener set, a tap only hides the popup.
                    hide();
                    if (listener != null) {
                        listener.onKeySelected(position);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Receives the zero-based index into the keys list that was passed to the constructor.
     */
    public interface OnKeySelectedListener {
        void onKeySelected(int position);
    }
}
