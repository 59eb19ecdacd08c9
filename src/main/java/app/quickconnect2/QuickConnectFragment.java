/*
 * Turns a typed host address into a terminal session. Every edit of the input is reparsed into the
 * shared uri field, which also filters suggestions and sets whether the connect button is enabled.
 * The button and the keyboard's enter/done action build a connection from that uri, while a
 * suggestion that carries a connection is started directly; all three paths go through
 * startSession, which hands the connection to TerminalConnectionManager. The input field is
 * assigned in onCreateView, via setupConnectButton and bindInput, so it must exist before onResume
 * posts focus or startSession clears it. Results reach the optional listener: onSessionStarted
 * from the start callback and onConnect from a subscribed SessionConnectedEvent.
 */
package app.quickconnect2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import app.hostmenu.HostValidator;
import app.hostmenu.KeyboardHelper;
import app.hostmenu.SharedStateHolder;
import app.hostmenu.SimpleTextWatcher;
import app.navigation.SearchStateEvent;
import app.screens.Screen;
import app.suggestions.SuggestionsFragment;
import app.suggestions.model.Suggestion;
import app.terminal.SessionStartCallback;

import java.net.URI;

import sessionevents.SessionConnectedEvent;

import org.greenrobot.eventbus.Subscribe;

import app.base.BaseFragment;
import app.ui.LayoutUtils;

public class QuickConnectFragment extends BaseFragment implements Screen {

    private static final String[] protocols = new String[]{"ssh", "mosh", "telnet"};

    private final SuggestionsFragment suggestions = new SuggestionsFragment();
    protected EditText input;
    /**
     * Set on the first edit and never cleared here, so suggestions.setUserTyping(true) is sent
     * once per fragment instance.
     */
    private boolean userTyping;
    /**
     * Optional and may stay null; both places that call it check for null first.
     */
    private QuickConnectListener listener;
    /**
     * Latest parse of the input, or null when the text gives no host; it is rewritten on every
     * edit and read by the connect button and the editor action.
     */
    private URI uri;

    public QuickConnectFragment() {
        userTyping = false;
    }

    public interface QuickConnectListener {
        void onConnect(Connection connection);

        void onSessionStarted(int sessionId, Connection connection);
    }

    private String withTrailingSpace(String protocol) {
        return protocol + " ";
    }

    /**
     * Focuses the input, offers protocol completions and connects on the editor's enter/done action.
     */
    private EditText bindInput(LinearLayout container, View makeButton) {
        input = container.findViewById(R.id.quick_connect_edit_text);
        input.requestFocus();
        // Uses getContext(), so this must run while the fragment is attached, as it does when
        // called from onCreateView.
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Protocol words handed to the input method as completions for this field.
        CompletionInfo[] info = {
                new CompletionInfo(1, 0, "ssh"),
                new CompletionInfo(2, 0, "telnet"),
                new CompletionInfo(3, 0, "mosh")
        };
        imm.displayCompletions(input, info);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the action as handled, so with no parsed uri enter or done
                // is swallowed and nothing starts; after a session starts, false lets the default
                // handling run.
                if ((((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        actionId == EditorInfo.IME_ACTION_DONE) && uri != null) {
                    startSession(buildConnection(uri));
                    return false;
                } else {
                    return true;
                }
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first edit switches suggestions into typing mode; later edits skip
                // this.
                if (!userTyping) {
                    userTyping = true;
                    suggestions.setUserTyping(true);
                }
                suggestions.filter(s.toString());
                // Reparsed on every edit so uri always matches the current text; for example
                // "telnet host 2323" yields host "host" on port 2323 and enables the button, while
                // blank text yields null and disables it.
                uri = parseUri(s.toString());
                // bindInput accepts a null button, in which case only uri is updated.
                if (makeButton != null) {
                    makeButton.setEnabled(uri != null);
                }
            }
        });

        return input;
    }

    /**
     * This method setup connect button for 'Quick connect'.
     */
    private void setupConnectButton(View view) {
        LinearLayout container = view.findViewById(R.id.quickConnectLinearLayout);
        Button button = view.findViewById(R.id.buttonConnect);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uri != null) {
                    startSession(buildConnection(uri));
                }
            }
        });

        // bindInput assigns the input field, so it has to run before the colour watcher below can
        // be added to input.
        bindInput(container, button);

        // The colour only tracks whether the text is non-empty, unlike the enabled state, which
        // needs a parsable host; the two watchers run independently on each edit.
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    button.setTextColor(getActivity().getResources()
                            .getColor(R.color.terminal_connect_button_text_color));
                } else {
                    button.setTextColor(getActivity().getResources()
                            .getColor(R.color.palette_black_4));
                }
            }
        });
    }

    /**
     * Whether the input gets the keyboard automatically on resume.
     */
    protected boolean shouldAutoFocus(){
        return true;
    }

    private void focusInput() {
        KeyboardHelper.showKeyboard(input);
    }

    @Override
    public void onShown() {
        suggestions.onShown();
    }

    @Override
    public void onHidden() {
        suggestions.onHidden();
    }

    private URI parseUri(String text) {
        String uriText = normalizeInput(text, "none");
        URI uri = createUriOrNull(uriText);
        // The telnet parse is tried when the standard parse fails, has no host, still holds a
        // space or is rejected by HostValidator; for example "telnet host 23" keeps a space, so
        // URI.create throws.
        if ((uri == null
                || TextUtils.isEmpty(uri.getHost())
                || uri.toString().contains(" ")
                || !HostValidator.isValid(uri))
                && uriText.startsWith("telnet")) {
            uri = parseTelnetCommand(text);
        }
        // Whichever pass produced it, a URI without a host is reported as null, which disables
        // connecting.
        if ((uri == null) || TextUtils.isEmpty(uri.getHost())) {
            uri = null;
        }
        return uri;
    }

    /**
     * Defaults to 22 for ssh and mosh and to 23 for every other scheme, including "none".
     * URI.getPort returns -1 when no port was typed, so only an explicit positive port replaces
     * the default.
     */
    private int resolvePort(URI uri) {
        int port;
        if (uri.getScheme().equals("ssh") || uri.getScheme().equals("mosh")) {
            port = 22;
        } else {
            port = 23;
        }
        if (uri.getPort() > 0) {
            port = uri.getPort();
        }
        return port;
    }

   private String normalizeInput(String uriText, String scheme) {
        for (String protocol : protocols) {
            if (uriText.startsWith(withTrailingSpace(protocol))) {
                scheme = "";
                uriText = uriText.replaceFirst("\\s+", "://");
                break;
            }
        }
        if (!TextUtils.isEmpty(scheme)) {
            uriText = String.format("%s://%s", scheme, uriText);
        }
        return uriText;
    }

    /**
     * Accepts "telnet host", "telnet host port", "telnet -l user host" and "telnet -l user host
     * port". Other argument counts give null, and so does any exception, such as a non-numeric
     * port from Integer.parseInt. Only the count and "-l" are checked; the first word is taken as
     * telnet because parseUri only calls this for such text.
     */
    private URI parseTelnetCommand(String text) {
        URI uri;
        try {
            String[] arguments = text.split("\\s+");
            if (arguments.length == 2) {
                uri = HostValidator.buildUri(arguments[1], null, 23);
            } else if (arguments.length == 3) {
                uri = HostValidator.buildUri(arguments[1], null, Integer.parseInt(arguments[2]));
            } else if (arguments.length == 4 && arguments[1].trim().equals("-l")) {
                uri = HostValidator.buildUri(arguments[3], arguments[2], 23);
            } else if (arguments.length == 5 && arguments[1].trim().equals("-l")) {
                uri = HostValidator.buildUri(arguments[3], arguments[2], Integer.parseInt(arguments[4]));
            } else {
                uri = null;
            }
        } catch (Exception e) {
            uri = null;
        }
        return uri;
    }

    private void hideKeyboard() {
        // Does nothing when the view is gone or the fragment isn't visible, since there is then no
        // window token to use.
        if ((getView() != null) && isVisible()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private ActiveConnection buildConnection(URI uri) {
        final int port = resolvePort(uri);
        final ActiveConnection connection = new ActiveConnection(uri.getHost());

        Identity identity = null;
        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            identity = new Identity(uri.getUserInfo(),
                    null,
                    null,
                    false);
        }

        ConnectionRemoteProperties remoteProperties = null;
        if (uri.getScheme().equals("ssh")) {
            remoteProperties = new SshProperties();
        } else if (uri.getScheme().equals("mosh")) {
            remoteProperties = new SshProperties();
            ((SshProperties)remoteProperties).setUseMosh(true);
        } else if (uri.getScheme().equals("telnet")) {
            remoteProperties = new TelnetProperties();
        }

        if (remoteProperties != null) {
            remoteProperties.setPort(port);
            remoteProperties.setIdentity(identity);
            // Mosh is stored under the ssh type with the mosh flag set, plus a telnet config left
            // at its default values.
            if (uri.getScheme().equals("mosh")) {
                connection.setConfig(app.connection.ConnectionType.ssh, remoteProperties);
                connection.setConfig(app.connection.ConnectionType.telnet, new TelnetProperties());
            } else {
                connection.setConfig(app.connection.ConnectionType.getConnectionType(uri.getScheme()), remoteProperties);
            }
        } else {
            // With no recognised scheme, both ssh and telnet are offered with the same identity, on
            // the typed port or else 22 and 23.
            SshProperties sshProperties = new SshProperties();
            sshProperties.setUseMosh(false);
            // resolvePort gives 23 for an unrecognised scheme, so ssh needs its own 22 here:
            // "host:2200" puts both configs on 2200, while plain "host" gives ssh 22 and telnet
            // 23.
            sshProperties.setPort(uri.getPort() > 0 ? port : 22);
            sshProperties.setIdentity(identity);
            connection.setConfig(app.connection.ConnectionType.ssh, sshProperties);

            TelnetProperties telnet = new TelnetProperties();
            telnet.setPort(port);
            telnet.setIdentity(identity);
            connection.setConfig(app.connection.ConnectionType.telnet, telnet);
        }

        return connection;
    }

    private URI createUriOrNull(String uriText) {
        URI uri;
        try {
            uri = URI.create(uriText.replaceFirst(" -p ?", ":").trim());
        } catch (Exception e) {
            uri = null;
        }
        return uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so this fragment stays registered for its whole
        // lifetime, not just while its view exists.
        SharedStateHolder.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedStateHolder.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the false posted from onCreateView: SearchStateEvent is false while this view
        // exists and true once the view is torn down.
        postVisibilityChanged(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.quick_connect, container, false);

        setupSuggestions();
        setupConnectButton(view);

        postVisibilityChanged(false);

        return wrapInLayout(view);
    }

    protected View wrapInLayout(View view) {
        View result = View.inflate(getActivity(), R.layout.base_fragment_with_bg, null);
        ViewGroup contentFrame = result.findViewById(R.id.content_frame);
        contentFrame.addView(view);
        // Missing arguments or a missing "without_bg" flag take the framed path with content
        // margins; only the flag set to true makes the content frame full width.
        boolean isPopup = getArguments() != null && getArguments().getBoolean("without_bg");
        if (isPopup) {
            ViewGroup.LayoutParams layoutParams = contentFrame.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentFrame.setLayoutParams(layoutParams);
        } else {
            LayoutUtils.applyContentMargins(result, contentFrame, R.dimen.layout_util_no_top_margin);
            LayoutUtils.adjustRootView(result);
        }
        return result;
    }

    /**
     * setupSuggestions hands this to the suggestions fragment, so suggestions stay disabled unless
     * a subclass returns true.
     */
    protected boolean hasSuggestions() {
        return false;
    }

    protected void postVisibilityChanged(boolean isVisible) {
        SharedStateHolder.getInstance().post(new SearchStateEvent(isVisible));
    }

    private void setupSuggestions() {
        suggestions.setSuggestionsEnabled(hasSuggestions());
        suggestions.setOnSuggestionClickListener(new SuggestionsFragment.OnSuggestionClickListener() {
            // Setting the text fires both input watchers, so uri and the button update as if the
            // text were typed; the cursor then goes to the end.
            private void applyText(CharSequence text) {
                input.setText(text);
                input.setSelection(input.getText().length());
                input.requestFocus();
            }

            @Override
            public void onHostClick(Suggestion host) {
                // A suggestion carrying a connection starts at once; otherwise its text goes into
                // the input to be parsed.
                if (host.getConnection() == null) {
                    applyText(host.getText());
                } else {
                    startSession(host.getConnection());
                }
            }

            @Override
            public void onHintClick(Suggestion hint) {
                applyText(hint.getText());
            }
        });

        // The suggestions fragment is a child of this one and is placed in the
        // suggestion_container view of the inflated layout.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(R.id.suggestion_container, suggestions);
        trans.commit();
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldAutoFocus()) {
            // Posted to the input's message queue so focusing runs after onResume returns.
            input.post(() -> focusInput());
        }
    }

    /**
     * Hide the keyboard then start a session.
     */
    private void startSession(final Connection connection) {
        // Clearing the input fires the watchers, which reparse the empty text to a null uri and so
        // disable the button until something new is typed.
        hideKeyboard();
        input.setText(null);
        // The callback reports the new session id together with the same connection object that
        // was started.
        TerminalConnectionManager.enqueueStartTerminalSession(connection, new SessionStartCallback() {
            @Override
            public void onSessionStarted(int sessionId) {
                if (listener != null) {
                    listener.onSessionStarted(sessionId, connection);
                }
            }
        });
    }

    @Subscribe
    public void onSessionCreated(SessionConnectedEvent event) {
        // The listener is always called on the UI thread, whichever thread delivers the event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnect(event.connection);
                }
            }
        });
    }

    public void setListener(QuickConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDrawerItemSelected(int drawerId) {
        // Drawer selections are never handled by this screen.
        return false;
    }
}
