// Stand-in for the terminal library's agent-forwarding prompt: the server side asks to use the
// forwarded agent; accept() lets it, reject() refuses.
package com.valmenex.termius.libtermius;

import java.util.concurrent.CountDownLatch;

public final class SshAgentPromptRequest {
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile boolean accepted;

    public void accept() {
        accepted = true;
        answered.countDown();
    }

    public void reject() {
        accepted = false;
        answered.countDown();
    }

    /** Waits for the answer; false when it doesn't come. */
    public boolean awaitAccepted(long timeoutMillis) throws InterruptedException {
        return answered.await(timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS) && accepted;
    }
}
