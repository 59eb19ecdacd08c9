/*
 * Implements the dispatcher by sending plain executor work to a handler on the Android main
 * looper. Serial work goes to a SerialExecutor that wraps the executor passed to the constructor,
 * so the two paths run tasks on different executors.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import concurrency.SerialExecutor;

public class MainThreadDispatcher implements Dispatcher {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each execute call goes through postToMainThread, so tasks given to this executor run on the
     * main thread in the order they were posted.
     */
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            postToMainThread(runnable);
        }
    };
    private final SerialExecutor serialExecutor;


    public MainThreadDispatcher(Executor baseExecutor) {
        // The serial executor is built once here and shared by both executeSerially and
        // getSerialExecutor.
        SerialExecutor executor = new SerialExecutor(baseExecutor);
        this.serialExecutor = executor;
    }

    @Override
    public Executor getExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeSerially(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    public void postToMainThread(Runnable runnable) {
        // Handler.post returns false when the main looper is quitting, and that result is not
        // passed back to the caller.
        mainHandler.post(runnable);
    }
}
