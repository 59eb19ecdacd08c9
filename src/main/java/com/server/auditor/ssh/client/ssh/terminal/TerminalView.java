/*
 * Draws a terminal session's emulator text in a plain text view and turns typing into the
 * characters a terminal expects. attachSession links the two: it sets an update listener on the
 * session's emulator that posts redraw to the UI thread, and it applies the scheme's colours.
 * Passing null unhooks the old emulator and blanks the view. Input arrives either as committed
 * text from the soft keyboard, through the input connection, or as key events in onKeyDown. Both
 * paths end in write, which drops the text when no session is attached.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatTextView;

import app.di.KeyValueRepository;
import app.sync2.FontSettings;
import app.terminal2.TerminalColorScheme;
import com.server.auditor.ssh.client.app.TermiusStorage;
import app.terminalsession.TerminalSession;

/**
 * The screen of one terminal session: it shows what the session has received, redrawn as output
 * arrives, and sends what is typed on it (soft keyboard text, Enter, Delete, Tab) to the session.
 */
public class TerminalView extends AppCompatTextView {

    /**
     * Null when nothing is attached; each use checks for that.
     */
    private TerminalSession session;

    public TerminalView(Context context) {
        this(context, null);
    }

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The typeface and size picked in Settings -> Terminal appearance.
        KeyValueRepository settings = TermiusStorage.getInstance().getInsensitiveKeyValueRepository();
        // Size in sp from the stored "fontSize" setting, or 12 when it was never saved.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getInt("fontSize", 12));
        Typeface typeface = new FontSettings(context, settings).getCurrentTypeface();
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /** Shows this session, or nothing when it is null. */
    public void attachSession(TerminalSession terminalSession) {
        if (session != null) {
            // The old session's listener is cleared so that emulator stops redrawing this view.
            session.getEmulator().setUpdateListener(null);
        }
        session = terminalSession;
        if (session != null) {
            // post queues the redraw on the view's UI thread, where setText must run, whichever
            // thread the emulator calls back on.
            session.getEmulator().setUpdateListener(() -> post(this::redraw));
            updateColors();
        }
        redraw();
    }

    private void redraw() {
        setText(session == null ? "" : session.getEmulator().getText());
    }

    /** Takes the colours of the session's colour scheme. */
    public void updateColors() {
        TerminalColorScheme scheme = session == null ? null : session.getEmulator().getColorScheme();
        // With no scheme, the view keeps the colours it already had.
        if (scheme != null) {
            setBackgroundColor(scheme.getBackgroundColor(Color.BLACK));
            setTextColor(scheme.getForegroundColor(Color.WHITE, false));
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Marks the view as a text editor so the soft keyboard can attach to it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // TYPE_NULL asks the input method for plain input with no suggestions or composing, so
        // committed text arrives ready to send.
        outAttrs.inputType = InputType.TYPE_NULL;
        // Passing false means this is not a full editor, so the connection keeps no editable text
        // of its own. Key events sent through it reach onKeyDown.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                write(text.toString());
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                write("\r");
                return true;
            case KeyEvent.KEYCODE_DEL:
                // The same character the "Backspace" extra key sends.
                write("\u007f");
                return true;
            case KeyEvent.KEYCODE_TAB:
                write("\t");
                return true;
            default:
                // Keys with no character, such as arrows, give 0 and go to the default handling.
                // For example, the "a" key gives 97 and is sent as "a".
                int character = event.getUnicodeChar();
                if (character != 0) {
                    write(String.valueOf((char) character));
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
    }

    private void write(String text) {
        if (session != null) {
            session.write(text);
        }
    }
}
