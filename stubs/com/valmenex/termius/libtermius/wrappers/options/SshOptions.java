// Stand-in for the terminal library's SSH connection options: the connection to open, its keep-
// alive and proxy settings, and the way results and prompts go back to the connection flow screen
// (infoReceiver) and to the caller (LibTermiusResultListener).
package com.valmenex.termius.libtermius.wrappers.options;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import app.connection.ConnectionType;
import app.di.ServiceContainer;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.transport.ssh.SshPrompter;
import com.valmenex.terminal.transport.ssh.SshTarget;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity;
import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.SignRequest;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class SshOptions implements SshPrompter {

    /** Answers of the connection flow screen to the prompts below. */
    public interface LibTermiusResultListener {
        void onSetIdentity(Identity identity);

        void onSetPassphrase(String passphrase);

        void onRetry(Integer hostId);

        void onChainConnected(Integer hostChainSessionId, int chainedHostPort);

        void onCancel();

        void onStartupSnippetVariablesChanged();

        void onConnectionTypeSelected(ConnectionType type, int port, boolean useSsl, String moshServerCommand);
    }

    /** Result codes sent to infoReceiver (9 and 11 are the host chain's own). */
    public static final int RESULT_CONNECTED = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_PROMPT_CONNECTION_TYPE = 3;
    public static final int RESULT_PROMPT_SNIPPET_VARIABLES = 4;
    public static final int RESULT_SIGN_REQUEST = 5;
    public static final int RESULT_PROMPT_HOST_CHAIN = 6;
    /** Asks whether to trust the server's host key ("host", "key_type", "fingerprint", "public_key"). */
    public static final int RESULT_PROMPT_HOST_KEY = 7;
    /** Asks for the answer to the server's password prompt ("prompt"). */
    public static final int RESULT_PROMPT_PASSWORD = 8;
    /** The host has neither password nor key: the flow screen offers the keychain's keys. */
    public static final int RESULT_PROMPT_SSH_KEY = 10;

    private static final long FLOW_SCREEN_WAIT_SECONDS = 5;

    private final Connection connection;
    private final LibTermiusResultListener resultListener;
    private final int sessionId;
    private final boolean terminal;
    private Integer hostChainSessionId;
    private BaseSession session;
    private String originHost;
    private String originPort;
    private int keepAliveInterval;
    private boolean keepAliveWantReply;
    private ResultReceiver infoReceiver;
    private ProxyOptions proxyOptions;
    private Map<String, String> environmentVariables = Collections.emptyMap();
    private Runnable connectListener;
    private boolean canceled;
    private SignRequest pendingSignRequest;
    private ChainingHost pendingHostChain;
    private volatile boolean flowScreenShown;
    private final CountDownLatch flowScreenAttached = new CountDownLatch(1);
    private volatile CompletableFuture<Object> pendingPrompt;
    /** A result sent before the flow screen took these options: it gets it once it does. */
    private Bundle pendingResult;
    private int pendingResultCode;

    /** terminal: whether the options open a terminal (else a background session). */
    public SshOptions(Connection connection, LibTermiusResultListener resultListener, int sessionId, boolean terminal) {
        this.connection = connection;
        this.resultListener = resultListener;
        this.sessionId = sessionId;
        this.terminal = terminal;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getHost() {
        return connection.getHost();
    }

    public LibTermiusResultListener getResultListener() {
        return resultListener;
    }

    public int getSessionId() {
        return sessionId;
    }

    public boolean isTerminal() {
        return terminal;
    }

    public Integer getHostChainSessionId() {
        return hostChainSessionId;
    }

    public void setHostChainSessionId(Integer hostChainSessionId) {
        this.hostChainSessionId = hostChainSessionId;
    }

    public BaseSession getSession() {
        return session;
    }

    public void setSession(BaseSession session) {
        this.session = session;
    }

    public String getOriginHost() {
        return originHost;
    }

    public void setOriginHost(String originHost) {
        this.originHost = originHost;
    }

    public String getOriginPort() {
        return originPort;
    }

    public void setOriginPort(String originPort) {
        this.originPort = originPort;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public boolean getKeepAliveWantReply() {
        return keepAliveWantReply;
    }

    public void setKeepAliveWantReply(boolean keepAliveWantReply) {
        this.keepAliveWantReply = keepAliveWantReply;
    }

    public ResultReceiver getInfoReceiver() {
        return infoReceiver;
    }

    public synchronized void setInfoReceiver(ResultReceiver infoReceiver) {
        this.infoReceiver = infoReceiver;
        if (infoReceiver != null && pendingResult != null) {
            infoReceiver.send(pendingResultCode, pendingResult);
            pendingResult = null;
        }
    }

    public ProxyOptions getProxyOptions() {
        return proxyOptions;
    }

    public void setProxyOptions(ProxyOptions proxyOptions) {
        this.proxyOptions = proxyOptions;
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables = environmentVariables == null ? Collections.emptyMap() : environmentVariables;
    }

    /** Run once the connection flow has reported success (see onSuccess). */
    public void setConnectListener(Runnable connectListener) {
        this.connectListener = connectListener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /** The login of the connection: host, port, username, password or key, keep-alive. */
    public SshTarget toSshTarget() {
        SshProperties properties = connection.getSafeSshProperties();
        Identity identity = properties.getIdentity();
        SshKeyDBModel key = identity == null ? null : identity.getSshKey();
        Integer port = properties.getPort();
        return new SshTarget(connection.getHost(), port == null ? 22 : port,
                identity == null ? null : identity.getUsername(),
                identity == null ? null : identity.getPassword(),
                key == null ? null : key.getPrivateKey(),
                key == null ? null : key.getPassphrase(),
                keepAliveInterval, keepAliveWantReply, proxyOptions, this);
    }

    /**
     * Set by the connection flow screen while it shows these options: it then answers the prompts
     * below through answerPrompt.
     */
    public void setFlowScreenShown(boolean shown) {
        flowScreenShown = shown;
        flowScreenAttached.countDown();
        if (!shown) {
            answerPrompt(null);
        }
    }

    /** The user's answer to the last prompt sent: a Boolean for the host key, a String for a password. */
    public void answerPrompt(Object answer) {
        CompletableFuture<Object> prompt = pendingPrompt;
        if (prompt != null) {
            prompt.complete(answer);
        }
    }

    /** With no connection flow screen to ask, the host key is taken (and not stored). */
    @Override
    public boolean trustHostKey(String host, String keyType, String fingerprint, String publicKey) {
        Bundle data = new Bundle();
        data.putString("host", host);
        data.putString("key_type", keyType);
        data.putString("fingerprint", fingerprint);
        data.putString("public_key", publicKey);
        Object answer = prompt(RESULT_PROMPT_HOST_KEY, data, Boolean.TRUE);
        return Boolean.TRUE.equals(answer);
    }

    /** With no connection flow screen to ask, no password is given. */
    @Override
    public String askPassword(String prompt) {
        Bundle data = new Bundle();
        data.putString("prompt", prompt);
        Object answer = prompt(RESULT_PROMPT_PASSWORD, data, null);
        return answer instanceof String ? (String) answer : null;
    }

    /** The keychain key picked on the flow screen, as {private key, passphrase}; null with no keys or no pick. */
    @Override
    public String[] chooseKey() {
        if (ServiceContainer.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted().isEmpty()) {
            return null;
        }
        Object answer = prompt(RESULT_PROMPT_SSH_KEY, new Bundle(), null);
        if (!(answer instanceof SshKeyDBModel)) {
            return null;
        }
        SshKeyDBModel key = (SshKeyDBModel) answer;
        return new String[]{key.getPrivateKey(), key.getPassphrase()};
    }

    /**
     * Sends the prompt to the flow screen and waits for the answer. A terminal connection is first
     * handed to the flow screen (opened if needed), which has some seconds to take it.
     */
    private Object prompt(int code, Bundle data, Object withoutScreen) {
        if (!flowScreenShown && terminal
                && NewConnectionFlowActivity.showRequest(new InfoActivityRequest(this))) {
            try {
                flowScreenAttached.await(FLOW_SCREEN_WAIT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!flowScreenShown) {
            return withoutScreen;
        }
        CompletableFuture<Object> answer = new CompletableFuture<>();
        pendingPrompt = answer;
        send(code, data);
        try {
            return answer.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            return null;
        } finally {
            pendingPrompt = null;
        }
    }

    public void onSuccess() {
        Bundle data = new Bundle();
        data.putInt("session_id", sessionId);
        send(RESULT_CONNECTED, data);
        Runnable listener = connectListener;
        if (listener != null) {
            listener.run();
        }
    }

    public void onFailed(String errorMessage) {
        Bundle data = new Bundle();
        data.putInt("session_id", sessionId);
        data.putString("error_message", errorMessage);
        data.putBoolean("canceled", canceled);
        send(RESULT_FAILED, data);
    }

    public void onPromptConnectionType() {
        send(RESULT_PROMPT_CONNECTION_TYPE, new Bundle());
        cancelUnlessFlowScreenShown();
    }

    /** A question that only the flow screen answers: when no flow screen takes it, the start is cancelled. */
    private void cancelUnlessFlowScreenShown() {
        new Thread(() -> {
            try {
                if (!flowScreenAttached.await(FLOW_SCREEN_WAIT_SECONDS, TimeUnit.SECONDS)) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (resultListener != null) {
                            resultListener.onCancel();
                        }
                    });
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public void onPromptStartupSnippetVariablesRestricted() {
        send(RESULT_PROMPT_SNIPPET_VARIABLES, new Bundle());
        cancelUnlessFlowScreenShown();
    }

    /** Hands a signing request of the forwarded agent to the connection flow screen. */
    public void onSignRequest(SignRequest request) {
        pendingSignRequest = request;
        Bundle data = new Bundle();
        data.putString("public_key", request.getPublicKey());
        send(RESULT_SIGN_REQUEST, data);
    }

    /**
     * Asks the connection flow screen to connect the host's chain first (HostChainSessionHelper);
     * it answers through LibTermiusResultListener.onChainConnected.
     */
    public void onPromptHostChain(ChainingHost chainingHost) {
        pendingHostChain = chainingHost;
        Bundle data = new Bundle();
        data.putLong("chaining_host_id", chainingHost.getIdInDatabase());
        send(RESULT_PROMPT_HOST_CHAIN, data);
        cancelUnlessFlowScreenShown();
    }

    public ChainingHost getPendingHostChain() {
        return pendingHostChain;
    }

    public SignRequest getPendingSignRequest() {
        return pendingSignRequest;
    }

    private synchronized void send(int code, Bundle data) {
        ResultReceiver receiver = infoReceiver;
        if (receiver != null) {
            receiver.send(code, data);
        } else {
            pendingResultCode = code;
            pendingResult = data;
        }
    }
}
