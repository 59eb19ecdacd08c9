package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** One terminal tab's indicator: its label and option button on the tab's colour. */
public class TerminalTabLayout extends LinearLayout {

    public TerminalTabLayout(Context context) {
        super(context);
    }

    public TerminalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabColor(int color) {
        setBackgroundColor(color);
    }
}
