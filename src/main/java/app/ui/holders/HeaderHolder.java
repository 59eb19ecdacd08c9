/*
 * Base for header rows that looks up the header_text view once in the constructor and exposes it
 * to subclasses.
 */
package app.ui.holders;

import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

public abstract class HeaderHolder extends BaseHolder {
    private TextView headerText;

    public HeaderHolder(View v) {
        super(v);
        this.headerText = v.findViewById(R.id.header_text);
    }

    public TextView getHeaderText() {
        return this.headerText;
    }
}
