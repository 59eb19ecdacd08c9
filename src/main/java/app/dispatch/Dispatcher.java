/*
 * Gives callers a plain executor and a serial executor for submitting work.
 */
package app.dispatch;

import java.util.concurrent.Executor;

import concurrency.SerialExecutor;

public interface Dispatcher {

    Executor getExecutor();

    void executeSerially(Runnable runnable);

    SerialExecutor getSerialExecutor();
}
