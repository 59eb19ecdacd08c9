package unnamed;

import com.google.protobuf.MessageLite;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import streaming.LoginCall;

/**
 * The login service of the sync server: bidirectional gRPC streams of {@link Requests} and
 * {@link Responses} messages (SRP-6a sign-in and sign-up).
 */
public final class LoginService {

    public static final String SERVICE_NAME = "termius.login.LoginService";
    public static final String LOGIN = MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Login");
    public static final String SIGN_UP = MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SignUp");

    private LoginService() {
    }

    /** Writes any request message; the server side reads it with its own typed marshaller. */
    private static final MethodDescriptor.Marshaller<MessageLite> REQUESTS = new MethodDescriptor.Marshaller<>() {
        @Override
        public InputStream stream(MessageLite value) {
            return new ByteArrayInputStream(value.toByteArray());
        }

        @Override
        public MessageLite parse(InputStream stream) {
            throw new UnsupportedOperationException("requests are only written by the app");
        }
    };

    @SuppressWarnings("unchecked")
    private static MethodDescriptor<MessageLite, MessageLite> method(String fullName) {
        MessageLite response = LOGIN.equals(fullName)
                ? Responses.GenericLoginResponseV2.getDefaultInstance()
                : Responses.GenericSignUpResponse.getDefaultInstance();
        return MethodDescriptor.<MessageLite, MessageLite>newBuilder()
                .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                .setFullMethodName(fullName)
                .setRequestMarshaller(REQUESTS)
                .setResponseMarshaller((MethodDescriptor.Marshaller<MessageLite>) (MethodDescriptor.Marshaller<?>)
                        ProtoLiteUtils.marshaller(response))
                .build();
    }

    /** The server's typed view of the login stream. */
    public static MethodDescriptor<Requests.GenericLoginRequest, Responses.GenericLoginResponseV2> loginMethod() {
        return MethodDescriptor.<Requests.GenericLoginRequest, Responses.GenericLoginResponseV2>newBuilder()
                .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                .setFullMethodName(LOGIN)
                .setRequestMarshaller(ProtoLiteUtils.marshaller(Requests.GenericLoginRequest.getDefaultInstance()))
                .setResponseMarshaller(ProtoLiteUtils.marshaller(Responses.GenericLoginResponseV2.getDefaultInstance()))
                .build();
    }

    public static Stub newStub(Channel channel, LoginCall.Listener listener) {
        return new Stub(channel, listener);
    }

    /** Opens login streams on a channel to the sync server. */
    public static final class Stub {
        private final Channel channel;
        private final LoginCall.Listener listener;

        private Stub(Channel channel, LoginCall.Listener listener) {
            this.channel = channel;
            this.listener = listener;
        }

        /** A new started stream of the given method ({@link #LOGIN} or {@link #SIGN_UP}). */
        public LoginCall newCall(String endpoint) {
            LoginCall call = new LoginCall(channel.newCall(method(endpoint), CallOptions.DEFAULT), listener);
            call.start();
            return call;
        }
    }
}
