package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One key of the terminal's extra keyboard: its label, centred.
 */
public class KeyTextView extends AppCompatTextView {

    /** Initial: an empty or unpicked key; Filled: a key that holds a command. */
    public enum State {
        Initial,
        Filled
    }

    private State state = State.Initial;

    public KeyTextView(Context context) {
        super(context);
    }

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public State getState() {
        return state;
    }

    /** A filled key shows as activated. */
    public void setState(State state) {
        this.state = state;
        setActivated(state == State.Filled);
    }
}
