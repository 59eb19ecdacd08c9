package streaming;

import com.google.protobuf.MessageLite;

import io.grpc.ClientCall;
import io.grpc.Metadata;
import io.grpc.Status;

/**
 * One bidirectional login stream: requests go out with {@link #send(MessageLite)}, answers and the
 * stream's end come back to the {@link Listener} given at {@link #start()}.
 */
public final class LoginCall {

    /** Receives what the server sends on the stream. */
    public interface Listener {
        void onStart();

        void onMessage(Object message);

        /** The stream ended with an error status (trailers readable with Status.trailersFromThrowable). */
        void onFailure(Throwable t);

        void onCompleted();
    }

    private final ClientCall<MessageLite, MessageLite> call;
    private final Listener listener;

    public LoginCall(ClientCall<MessageLite, MessageLite> call, Listener listener) {
        this.call = call;
        this.listener = listener;
    }

    public void start() {
        call.start(new ClientCall.Listener<MessageLite>() {
            @Override
            public void onMessage(MessageLite message) {
                listener.onMessage(message);
                call.request(1);
            }

            @Override
            public void onClose(Status status, Metadata trailers) {
                if (status.isOk()) {
                    listener.onCompleted();
                } else {
                    listener.onFailure(status.asRuntimeException(trailers));
                }
            }
        }, new Metadata());
        call.request(1);
        listener.onStart();
    }

    public void send(MessageLite request) {
        call.sendMessage(request);
    }

    /** Tells the server no more requests follow. */
    public void finish() {
        call.halfClose();
    }

    public void cancel(String reason) {
        call.cancel(reason, null);
    }
}
