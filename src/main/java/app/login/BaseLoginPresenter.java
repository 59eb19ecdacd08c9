package app.login;

import account.LoginCallbacks;

import java.util.concurrent.atomic.AtomicBoolean;

import io.grpc.Channel;
import io.grpc.Status;
import streaming.LoginCall;
import unnamed.LoginService;

/**
 * The common part of the login stream presenters: holds the view, opens the stream on a channel to
 * the sync server and hands the stream's events to the subclass. The finished flag lets only the
 * first terminal event reach the view.
 */
public abstract class BaseLoginPresenter<V> {

    private final AtomicBoolean finished = new AtomicBoolean(false);
    private V view;
    private LoginService.Stub stub;
    private LoginCall loginCall;

    private final LoginCall.Listener listener = new LoginCall.Listener() {
        @Override
        public void onStart() {
            BaseLoginPresenter.this.onStart();
        }

        @Override
        public void onMessage(Object message) {
            BaseLoginPresenter.this.onMessage(message);
        }

        @Override
        public void onFailure(Throwable t) {
            BaseLoginPresenter.this.onFailure(t);
        }

        @Override
        public void onCompleted() {
            // the server closes the stream after its last answer; nothing more to tell the view
        }
    };

    protected abstract void onStart();

    protected abstract void onFailure(Throwable t);

    public abstract void onMessage(Object msg);

    protected abstract LoginCall createCall(String args);

    /** Opens a new login stream on the channel; requests are sent with the subclass's methods. */
    public final void start(Channel channel, V view) {
        this.view = view;
        finished.set(false);
        stub = LoginService.newStub(channel, listener);
        loginCall = createCall(null);
    }

    /** Ends the stream from the app's side, e.g. once the final answer has arrived. */
    public final void finish() {
        finished.set(true);
        if (loginCall != null) {
            loginCall.finish();
            loginCall = null;
        }
    }

    public final void detachView() {
        view = null;
    }

    protected String getEndpoint() {
        return LoginService.LOGIN;
    }

    protected final AtomicBoolean getFinished() {
        return finished;
    }

    protected final V getView() {
        return view;
    }

    protected final LoginService.Stub getStub() {
        return stub;
    }

    protected final LoginCall getLoginCall() {
        return loginCall;
    }

    protected final void notifyFailure(Status status) {
        LoginCallbacks view = (LoginCallbacks) getView();
        if (view != null) {
            view.showFailure(status);
        }
    }
}
