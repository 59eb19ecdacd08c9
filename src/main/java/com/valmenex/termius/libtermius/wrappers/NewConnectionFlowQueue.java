/*
 * Runs connection starts one after another for each kind: terminal sessions, port forwarding rules
 * and SFTP sessions each wait in their own static queue, and the item at the head of a queue is
 * the one currently connecting. A start call appends an item and begins it at once only when its
 * queue was empty. The finish and disconnect calls remove the head and begin the next item, so
 * items of one kind are begun in order. Terminal items are begun through
 * TerminalConnectionManager, while port forwarding and SFTP items are begun by invoking their
 * stored callback. A single shared startOverConnectionType slot, when it names a kind, makes the
 * next finish of that kind keep the finished item for another attempt.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.connections.Connection;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.terminal.SessionStartCallback;

import kotlin.collections.CollectionsKt;

/**
 * Queues new terminal, port forwarding and SFTP connections so that each kind starts one after another.
 */
public final class NewConnectionFlowQueue {

    /**
     * Single shared instance; all state is static, so every caller sees the same queues through
     * it.
     */
    public static final NewConnectionFlowQueue INSTANCE = new NewConnectionFlowQueue();

    /**
     * Kind of connection whose finishing head should be kept for another attempt; null means none.
     * It is one slot for all three kinds, and it is cleared only by the matching keep step or by a
     * caller setting it.
     */
    private static TypeOfCurrentConnection startOverConnectionType;

    /**
     * Terminal items waiting to connect. The head stays in the queue while it connects and is
     * removed by onFinishTerminalSessionConnecting or onDisconnectTerminalSession.
     */
    private static final ConcurrentLinkedQueue<TerminalSessionQueueItem> terminalSessionQueue = new ConcurrentLinkedQueue<>();

    private static final ConcurrentLinkedQueue<PortForwardingRuleQueueItem> portForwardingQueue = new ConcurrentLinkedQueue<>();

    private static final ConcurrentLinkedQueue<SftpQueueItem> sftpQueue = new ConcurrentLinkedQueue<>();

    private NewConnectionFlowQueue() {

    }

    /**
     * Called only from onFinishPortForwardingConnecting before it polls. It appends a second copy
     * of the head to the tail, so the same rule comes around again after the poll. With a queue of
     * [A] this gives [A, A], the poll leaves [A], and A's callback runs again at once. Clearing
     * the slot makes this happen once.
     */
    private void keepPortForwardingConnectionForRestart() {
        PortForwardingRuleQueueItem next = portForwardingQueue.peek();
        startOverConnectionType = null;
        if (next != null) {
            portForwardingQueue.add(next);
        }
    }

    /**
     * Same as the port forwarding case for the SFTP queue: the finished head is appended again
     * before onFinishSftpConnecting polls it.
     */
    private void keepSftpConnectionForRestart() {
        SftpQueueItem next = sftpQueue.peek();
        startOverConnectionType = null;
        if (next != null) {
            sftpQueue.add(next);
        }
    }

    /**
     * Unlike the other two kinds, the finished terminal item is not re-added to this queue. Its
     * connection and callback are handed to TerminalConnectionManager.enqueueStartTerminalSession,
     * and its onlySnippet flag is not passed on.
     */
    private void keepTerminalConnectionForRestart() {
        TerminalSessionQueueItem next = terminalSessionQueue.peek();
        startOverConnectionType = null;
        if (next != null) {
            TerminalConnectionManager.enqueueStartTerminalSession(next.getConnection(), next.getCallback());
        }
    }

    /**
     * The manager call takes the callback before onlySnippet, the reverse of this method's
     * parameter order.
     */
    private void performStart(Connection connection, boolean onlySnippet, SessionStartCallback callback) {
        TerminalConnectionManager.startTerminalSession(connection, callback, onlySnippet);
    }

    public final TypeOfCurrentConnection getStartOverConnectionType() {
        return startOverConnectionType;
    }

    /**
     * Takes effect only if set before the matching onFinish call; an onFinish of another kind
     * leaves it in place.
     */
    public final void setStartOverConnectionType(TypeOfCurrentConnection startOver) {
        startOverConnectionType = startOver;
    }

    /**
     * Returns the ids of the rules still waiting in the port forwarding queue that have no session
     * yet; a running rule is never among them.
     */
    public final List<Integer> getPortForwardingQueuedIds(List<Integer> activeSessionIds) {
        Intrinsics.checkNotNullParameter(activeSessionIds, "activeSessionIds");

        ConcurrentLinkedQueue<PortForwardingRuleQueueItem> collection = portForwardingQueue;
        Collection<Integer> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(collection, 10));

        for (PortForwardingRuleQueueItem portForwardingRuleQueueItem : collection) {
            destination.add((int) portForwardingRuleQueueItem.getId());
        }

        // The cast narrows each long id to int, then Kotlin's minus drops every id found in
        // activeSessionIds while keeping queue order. Example: queued ids 3, 5, 7 with active
        // sessions [5] give [3, 7].
        return CollectionsKt.minus(destination, activeSessionIds);
    }

    /**
     * Linear scan over all queued rules, including the one connecting at the head. It returns true
     * on the first matching id and false for an empty queue.
     */
    public final boolean isPortForwardingInQueue(long id) {
        ConcurrentLinkedQueue<PortForwardingRuleQueueItem> concurrentLinkedQueue = portForwardingQueue;

        boolean anyMatch;
        if (concurrentLinkedQueue instanceof Collection && concurrentLinkedQueue.isEmpty()) {
            anyMatch = false;
        } else {
            anyMatch = false;

            for (PortForwardingRuleQueueItem portForwardingRuleQueueItem : concurrentLinkedQueue) {
                if (portForwardingRuleQueueItem.getId() == id) {
                    anyMatch = true;
                    break;
                }
            }
        }

        return anyMatch;
    }

    /**
     * Empties only the terminal queue, head included; no callback runs, and the port forwarding
     * and SFTP queues are untouched.
     */
    public final void onCancelAll() {
       terminalSessionQueue.clear();
    }

    /**
     * Drops every queued rule, head included, without invoking any callback.
     */
    public final void onCancelAllPortForwarding() {
        portForwardingQueue.clear();
    }

    /**
     * If the rule is the head, it is polled and the next rule's callback starts it. Otherwise
     * every queued rule with that id is removed and nothing is started; an unknown id leaves the
     * queue unchanged. The startOverConnectionType slot is not consulted here.
     */
    public final void onDisconnectPortForwardingConnecting(long id) {
        ConcurrentLinkedQueue<PortForwardingRuleQueueItem> queue = portForwardingQueue;
        PortForwardingRuleQueueItem head = queue.peek();
        PortForwardingRuleQueueItem next;
        if (head != null && head.getId() == id) {
            queue.poll();
            next = queue.peek();
            if (next != null) {
                Function0 callback = next.getCallback();
                if (callback != null) {
                    callback.invoke();
                }
            }
        } else {
            Function1<PortForwardingRuleQueueItem, Boolean> predicate = o -> o.getId() == id;

            queue.removeIf(o -> predicate.invoke(o));
        }
    }

    /**
     * Same head-versus-waiting handling as the port forwarding case, applied to the SFTP queue.
     */
    public final void onDisconnectSftpConnecting(long id) {
        ConcurrentLinkedQueue<SftpQueueItem> queue = sftpQueue;
        SftpQueueItem head = queue.peek();
        SftpQueueItem next;
        if (head != null && head.getId() == id) {
            queue.poll();
            next = queue.peek();
            if (next != null) {
                Function0 callback = next.getCallback();
                if (callback != null) {
                    callback.invoke();
                }
            }
        } else {
            Function1<SftpQueueItem, Boolean> predicate = o -> o.getId() == id;

            queue.removeIf(o -> predicate.invoke(o));
        }
    }

    /**
     * Same head-versus-waiting handling for terminals; the next item is begun through performStart
     * with its own onlySnippet flag.
     */
    public final void onDisconnectTerminalSession(long id) {
        ConcurrentLinkedQueue<TerminalSessionQueueItem> queue = terminalSessionQueue;
        TerminalSessionQueueItem head = queue.peek();
        TerminalSessionQueueItem next;
        if (head != null && head.getId() == id) {
            queue.poll();
            next = queue.peek();
            if (next != null) {
                INSTANCE.performStart(next.getConnection(), next.isOnlySnippet(), next.getCallback());
            }
        } else {
            Function1<TerminalSessionQueueItem, Boolean> predicate = o -> o.getId() == id;

            queue.removeIf(o -> predicate.invoke(o));
        }
    }

    /**
     * The restart check must come before poll, because the keep step reads the head that is about
     * to be removed. Afterwards the head is polled and the new head, if any, is started through
     * its callback. On an empty queue, poll and peek just return null.
     */
    public final void onFinishPortForwardingConnecting() {
        if (startOverConnectionType instanceof TypeOfCurrentConnection.PortForwardingConnection) {
            keepPortForwardingConnectionForRestart();
        }

        ConcurrentLinkedQueue<PortForwardingRuleQueueItem> queue = portForwardingQueue;
        queue.poll();
        PortForwardingRuleQueueItem next = queue.peek();
        if (next != null) {
            Function0 callback = next.getCallback();
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    /**
     * As for port forwarding: an optional keep of the SFTP head, then poll and start the next
     * item's callback.
     */
    public final void onFinishSftpConnecting() {
        if (startOverConnectionType instanceof TypeOfCurrentConnection.SftpConnection) {
            keepSftpConnectionForRestart();
        }
        ConcurrentLinkedQueue<SftpQueueItem> queue = sftpQueue;
        queue.poll();
        SftpQueueItem next = queue.peek();
        if (next != null) {
            Function0 callback = next.getCallback();
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    /**
     * As for the other kinds, but the next terminal item is begun through performStart.
     */
    public final void onFinishTerminalSessionConnecting() {
        if (startOverConnectionType instanceof TypeOfCurrentConnection.TerminalConnection) {
            keepTerminalConnectionForRestart();
        }

        ConcurrentLinkedQueue<TerminalSessionQueueItem> queue = terminalSessionQueue;
        queue.poll();
        TerminalSessionQueueItem next = queue.peek();
        if (next != null) {
            INSTANCE.performStart(next.getConnection(), next.isOnlySnippet(), next.getCallback());
        }
    }

    /**
     * Counts the head that is connecting as well as the waiting items.
     */
    public final int portForwardingQueueSize() {
        return portForwardingQueue.size();
    }

    public final int sftpQueueSize() {
        return sftpQueue.size();
    }

    public final void startPortForwarding(long ruleId, Long hostId, Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        ConcurrentLinkedQueue<PortForwardingRuleQueueItem> queue = portForwardingQueue;
        PortForwardingRuleQueueItem head;
        // Peek and add happen together under the queue's monitor, so two concurrent start calls
        // cannot both see an empty queue and both start. The callback itself runs outside the
        // lock.
        synchronized (queue) {
            head = queue.peek();
            queue.add(new PortForwardingRuleQueueItem(ruleId, hostId, callback));
        }
        // Only an item added to an empty queue starts here; later items are started by the finish
        // or disconnect handling of the item before them.
        if (head == null) {
            callback.invoke();
        }
    }

    /**
     * Same enqueue-and-maybe-start logic for SFTP, with sessionId passed as the item's id.
     */
    public final void startSftpSession(int sessionId, Long hostId, Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        ConcurrentLinkedQueue<SftpQueueItem> queue = sftpQueue;
        SftpQueueItem head;
        synchronized (queue) {
            head = queue.peek();
            queue.add(new SftpQueueItem(sessionId, hostId, callback));
        }
        if (head == null) {
            callback.invoke();
        }
    }

    /**
     * The item's id and host id are read from the connection, so onDisconnectTerminalSession must
     * be given connection.getId() to match it.
     */
    public final void startTerminalSession(Connection connection, boolean onlySnippet, SessionStartCallback callback) {
        Intrinsics.checkNotNullParameter(connection, "connection");

        ConcurrentLinkedQueue<TerminalSessionQueueItem> queue = terminalSessionQueue;
        TerminalSessionQueueItem head;
        synchronized (queue) {
            head = queue.peek();
            queue.add(new TerminalSessionQueueItem(connection.getId(), connection.getHostId(), onlySnippet, connection, callback));
        }
        if (head == null){
            INSTANCE.performStart(connection, onlySnippet, callback);
        }
    }

    public final int terminalSessionQueueSize() {
        return terminalSessionQueue.size();
    }

}
