/*
 * Starts, stops and deletes port forwarding rules for the rules list and reports the outcome to a
 * Listener. A tap on a stopped rule looks up the stored rule and its host and queues a connection
 * in NewConnectionFlowQueue. The queue later runs connect, which builds the session and wires its
 * state callbacks. A tap on a running rule disconnects it. The session callbacks post their
 * listener calls to the activity's UI thread.
 */
package portforwarding;

import android.app.Activity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue;
import com.valmenex.termius.libtermius.wrappers.PortForwardingSession;
import com.valmenex.termius.libtermius.wrappers.PortForwardingSessionCreator;
import com.valmenex.termius.libtermius.wrappers.PortForwardingTransportCreator;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import app.di.ServiceContainer;

import kotlin.Unit;

import sessionstate.OnSessionStateChangedListener;

/**
 * Carries out the rules list's actions: a tap starts a rule's forwarding session (or stops it
 * when it runs), and deletion goes through the sync API adapter. The listener hears when the
 * set of rules or their running state changed, and about failures.
 */
public class PortForwardingActions implements RuleActionListener {

    public interface Listener {
        void onRulesChanged();

        void onError(String message);
    }

    private final Activity activity;
    private final Listener listener;
    private final PFRulesDBAdapter rulesDbAdapter;

    public PortForwardingActions(Activity activity, Listener listener, PFRulesDBAdapter rulesDbAdapter) {
        this.activity = activity;
        this.listener = listener;
        this.rulesDbAdapter = rulesDbAdapter;
    }

    @Override
    public void onConnectRule(PFRuleViewItem item, long ruleId) {
        SessionManager sessionManager = SessionManager.getInstance();
        // Session ids are ints, so the rule id is narrowed before the lookup.
        if (sessionManager.getPFSessionsIds().contains((int) ruleId)) {
            // A running rule is stopped by the same tap that started it.
            sessionManager.disconnectPFSession(ruleId);
            listener.onRulesChanged();
            return;
        }
        NewConnectionFlowQueue queue = NewConnectionFlowQueue.INSTANCE;
        // A rule already waiting in the queue is left alone, and the listener is not told.
        if (queue.isPortForwardingInQueue(ruleId)) {
            return;
        }
        RuleDBModel rule = rulesDbAdapter.getItemByLocalId(ruleId);
        // The host stays null when the rule is gone, has no host id, or the repository has no such
        // host. All three cases end in the same error.
        Host host = rule == null || rule.getHostId() == null ? null
                : ServiceContainer.getInstance().getSyncRepository().getHostById(rule.getHostId());
        if (host == null) {
            listener.onError(activity.getString(R.string.pf_rule_host_missing));
            return;
        }
        sessionManager.bindService(activity);
        // The queue runs this block later. It returns Unit.INSTANCE because the block is a Kotlin
        // function type called from Java.
        queue.startPortForwarding(ruleId, rule.getHostId(), () -> {
            connect(rule, host, ruleId);
            return Unit.INSTANCE;
        });
        // Told at once, before the session connects, and told again from onConnect once it does.
        listener.onRulesChanged();
    }

    private void connect(RuleDBModel rule, Host host, long ruleId) {
        SessionManager sessionManager = SessionManager.getInstance();
        SshOptions sshOptions = new SshOptions(host, null, (int) ruleId, false);
        PortForwardingSession session = new PortForwardingSessionCreator(ruleId,
                sessionManager.mSessionStorageService,
                new PortForwardingTransportCreator(sshOptions, rule)).create();
        // The options are given the session only after the session is made, because the session's
        // transport is built from these options.
        sshOptions.setSession(session);
        // The listener is set before connect is called, so the first state change already reaches
        // it.
        session.setOnSessionStateChangedListener(new OnSessionStateChangedListener() {
            @Override
            public void onConnect() {
                NewConnectionFlowQueue.INSTANCE.onFinishPortForwardingConnecting();
                activity.runOnUiThread(listener::onRulesChanged);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onMetadataUpdate() {
            }

            @Override
            public void onDisconnect() {
                // A dropped session is removed the same way as a tapped stop, so the rule shows as
                // stopped.
                sessionManager.disconnectPFSession(ruleId);
                activity.runOnUiThread(listener::onRulesChanged);
            }

            @Override
            public void onFailed(int error, int reason, String message) {
                // The failed session is dropped, so the rule shows as stopped and can be retried.
                sessionManager.disconnectPFSession(ruleId);
                NewConnectionFlowQueue.INSTANCE.onDisconnectPortForwardingConnecting(ruleId);
                // The error is reported before the list is refreshed, and both run on the UI
                // thread.
                activity.runOnUiThread(() -> {
                    listener.onError(message);
                    listener.onRulesChanged();
                });
            }
        });
        session.connect();
    }

    @Override
    public void onDeleteRules(long[] ruleIds, boolean sync) {
        ServiceContainer serviceContainer = ServiceContainer.getInstance();
        for (long id : ruleIds) {
            // Entries of -1 are skipped, so ids {3, -1, 7} handle only rules 3 and 7.
            if (id == -1L) {
                continue;
            }
            // Any running session for the rule is stopped before the rule is deleted.
            SessionManager.getInstance().disconnectPFSession(id);
            RuleDBModel rule = rulesDbAdapter.getItemByLocalId(id);
            // An id with no stored rule is skipped after its session is stopped.
            if (rule != null) {
                serviceContainer.getPfRulesApiAdapter().deleteItem(rule);
            }
        }
        // The listener hears once for the whole batch, after the loop ends.
        listener.onRulesChanged();
        // A full sync starts only when the caller asks for it.
        if (sync) {
            serviceContainer.getSyncServiceHelper().startFullSync();
        }
    }
}
