package syncserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nimbusds.srp6.SRP6CryptoParams;
import com.nimbusds.srp6.SRP6Exception;
import com.nimbusds.srp6.SRP6ServerSession;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;

import io.grpc.InsecureServerCredentials;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;
import unnamed.BulkAccountV2OuterClass;
import unnamed.CredentialsOuterClass;
import unnamed.Requests;
import unnamed.Responses;

/**
 * Stands in for the sync server's login service (the gRPC stream of unnamed.LoginService): SRP-6a
 * sign-in against the password verifiers that {@link SyncServer} keeps, the two-factor code when
 * the account has it on, throttling after repeated wrong passwords, and the account's API key and
 * bulk account on success; and SRP-6a sign-up (the app sends the verifier for the salt given
 * here; the account is created with it). Served with grpc-okhttp on this machine's loopback address.
 */
final class LoginService {

    static final SRP6CryptoParams PARAMS = SRP6CryptoParams.getInstance(2048, "SHA-256");
    static final int MAX_FAILED_ATTEMPTS = 5;
    static final int THROTTLE_SECONDS = 60;

    private final SyncServer accounts;
    private Server server;

    /** Accounts are looked up and updated under the sync server's lock. */
    LoginService(SyncServer accounts) {
        this.accounts = accounts;
    }

    void start(int port) throws IOException {
        ServerServiceDefinition service = ServerServiceDefinition.builder(unnamed.LoginService.SERVICE_NAME)
                .addMethod(unnamed.LoginService.loginMethod(), ServerCalls.asyncBidiStreamingCall(Stream::new))
                .addMethod(MethodDescriptor.<Requests.GenericSignUpRequest, Responses.GenericSignUpResponse>newBuilder()
                        .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                        .setFullMethodName(unnamed.LoginService.SIGN_UP)
                        .setRequestMarshaller(ProtoLiteUtils.marshaller(Requests.GenericSignUpRequest.getDefaultInstance()))
                        .setResponseMarshaller(ProtoLiteUtils.marshaller(Responses.GenericSignUpResponse.getDefaultInstance()))
                        .build(), ServerCalls.asyncBidiStreamingCall(SignUpStream::new))
                .build();
        server = OkHttpServerBuilder
                .forPort(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), InsecureServerCredentials.create())
                .addService(service)
                .build()
                .start();
    }

    void stop() {
        if (server != null) {
            server.shutdownNow();
            server = null;
        }
    }

    String address() {
        InetSocketAddress address = (InetSocketAddress) server.getListenSockets().get(0);
        return address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** One login stream: the initial request starts the SRP session, the final one ends it. */
    private final class Stream implements StreamObserver<Requests.GenericLoginRequest> {
        private final StreamObserver<Responses.GenericLoginResponseV2> out;
        private SRP6ServerSession session;
        private SyncServer.Account account;
        private String otpToken = "";

        Stream(StreamObserver<Responses.GenericLoginResponseV2> out) {
            this.out = out;
        }

        @Override
        public void onNext(Requests.GenericLoginRequest request) {
            Responses.GenericLoginResponseV2 answer;
            synchronized (accounts) {
                switch (request.getRequestCase()) {
                    case INITIAL_REQUEST:
                        answer = initial(request.getInitialRequest());
                        break;
                    case FINAL_REQUEST:
                        answer = finalStep(request.getFinalRequest());
                        break;
                    default:
                        answer = error(Responses.ErrorCode.INVALID_ARGUMENT, "Empty request.");
                }
            }
            out.onNext(answer);
            if (answer.getResponseCase() != Responses.GenericLoginResponseV2.ResponseCase.INITIAL_RESPONSE) {
                out.onCompleted();
            }
        }

        @Override
        public void onError(Throwable t) {
            // the app went away; the session is dropped with the stream
        }

        @Override
        public void onCompleted() {
            // the server ends the stream after its last answer
        }

        private Responses.GenericLoginResponseV2 initial(Requests.InitialRequest request) {
            account = accounts.account(request.getEmail().trim());
            if (account == null) {
                return error(Responses.ErrorCode.UNAUTHENTICATED, "Invalid email or password.");
            }
            if (account.srpVerifier == null) {
                return error(Responses.ErrorCode.NOT_MIGRATED, "The account has no password sign-in yet.");
            }
            long wait = account.throttledUntil == null ? 0
                    : account.throttledUntil.getEpochSecond() - Instant.now().getEpochSecond();
            if (wait > 0) {
                return error(Responses.ErrorCode.THROTTLED,
                        "Too many failed login attempts. Try again in " + wait + " seconds.");
            }
            otpToken = request.getOtpToken();
            session = new SRP6ServerSession(PARAMS);
            BigInteger serverPublic = session.step1(account.email, account.srpSalt, account.srpVerifier);
            return Responses.GenericLoginResponseV2.newBuilder()
                    .setInitialResponse(Responses.InitialResponse.newBuilder()
                            .setPublicData(serverPublic.toString(16))
                            .setSalt(account.srpSalt.toString(16))
                            .setIdentifier(account.email))
                    .build();
        }

        private Responses.GenericLoginResponseV2 finalStep(Requests.FinalRequest request) {
            if (session == null) {
                return error(Responses.ErrorCode.INVALID_ARGUMENT, "The initial request is missing.");
            }
            BigInteger serverProof;
            try {
                serverProof = session.step2(parse(request.getPublicData()), parse(request.getProof()));
            } catch (SRP6Exception e) {
                if (e.getCauseType() == SRP6Exception.CauseType.BAD_PUBLIC_VALUE) {
                    return error(Responses.ErrorCode.INVALID_PUBLIC_DATA, "Invalid public data.");
                }
                if (++account.failedAttempts >= MAX_FAILED_ATTEMPTS) {
                    account.failedAttempts = 0;
                    account.throttledUntil = Instant.now().plusSeconds(THROTTLE_SECONDS);
                }
                return error(Responses.ErrorCode.INVALID_PROOF, "Invalid email or password.");
            } catch (NumberFormatException e) {
                return error(Responses.ErrorCode.INVALID_PUBLIC_DATA, "Invalid public data.");
            }
            account.failedAttempts = 0;
            if (account.twoFactorEnabled && account.totpSecret != null) {
                if (otpToken.isEmpty()) {
                    return error(Responses.ErrorCode.OTP_TOKEN_REQUIRED, "Two-factor authentication code is required.");
                }
                if (!Totp.matches(account.totpSecret, otpToken)) {
                    return error(Responses.ErrorCode.OTP_TOKEN_ERROR, "Invalid two-factor authentication code.");
                }
            }
            return Responses.GenericLoginResponseV2.newBuilder()
                    .setFinalResponse(Responses.FinalLoginResponseV2.newBuilder()
                            .setProof(serverProof.toString(16))
                            .setCredentials(CredentialsOuterClass.Credentials.newBuilder()
                                    .setToken(account.token)
                                    .setPersonalKeyset(CredentialsOuterClass.PersonalKeySet.newBuilder()
                                            .setPublicKey(account.publicKey == null ? "" : account.publicKey))
                                    .setSalt(account.keySalt)
                                    .setHmacSalt(account.hmacSalt))
                            .setSessionSalt(new BigInteger(128, new java.security.SecureRandom()).toString(16))
                            .setBulkAccount(bulkAccount(account)))
                    .build();
        }

        private BigInteger parse(String hex) {
            return new BigInteger(hex, 16);
        }
    }

    /** One sign-up stream: the initial request checks the email and gives the salt, the final one creates the account. */
    private final class SignUpStream implements StreamObserver<Requests.GenericSignUpRequest> {
        private final StreamObserver<Responses.GenericSignUpResponse> out;
        private String email;
        private BigInteger salt;

        SignUpStream(StreamObserver<Responses.GenericSignUpResponse> out) {
            this.out = out;
        }

        @Override
        public void onNext(Requests.GenericSignUpRequest request) {
            Responses.GenericSignUpResponse.Builder answer = Responses.GenericSignUpResponse.newBuilder();
            synchronized (accounts) {
                if (request.hasInitialRequest()) {
                    Requests.InitialSignUpRequest initial = request.getInitialRequest();
                    if (accounts.account(initial.getEmail().trim()) != null) {
                        answer.setError(signUpError(unnamed.SignUpErrorCode.SIGNUP_USER_ALREADY_EXISTS, "User with this email already exists."));
                    } else if (initial.getRecaptchaToken().isEmpty() && initial.getPlayIntegrityToken().isEmpty()
                            && initial.getFirebaseToken().isEmpty()) {
                        answer.setError(signUpError(unnamed.SignUpErrorCode.SIGNUP_INVALID_RECAPTCHA, "Captcha check failed."));
                    } else {
                        email = initial.getEmail().trim();
                        salt = new BigInteger(1, new com.nimbusds.srp6.SRP6VerifierGenerator(PARAMS).generateRandomSalt());
                        answer.setInitialResponse(Responses.InitialSignUpResponse.newBuilder()
                                .setSalt(salt.toString(16)).setIdentifier(email));
                    }
                } else if (request.hasFinalRequest() && email != null) {
                    accounts.register(email);
                    SyncServer.Account account = accounts.account(email);
                    account.srpSalt = salt;
                    account.srpVerifier = new BigInteger(request.getFinalRequest().getVerifier(), 16);
                    // A new account starts on the Pro trial.
                    account.trialUntil = Instant.now().plus(SyncServer.TRIAL_DAYS, java.time.temporal.ChronoUnit.DAYS);
                    answer.setFinalResponse(Responses.FinalSignUpResponse.getDefaultInstance());
                } else {
                    answer.setError(signUpError(unnamed.SignUpErrorCode.SIGNUP_UNKNOWN, "The initial request is missing."));
                }
            }
            out.onNext(answer.build());
            if (!answer.hasInitialResponse()) {
                out.onCompleted();
            }
        }

        @Override
        public void onError(Throwable t) {
            // the app went away
        }

        @Override
        public void onCompleted() {
            // the server ends the stream after its last answer
        }
    }

    private static Responses.SignUpErrorResponse signUpError(unnamed.SignUpErrorCode code, String message) {
        return Responses.SignUpErrorResponse.newBuilder().setCode(code).setMessage(message).build();
    }

    private static Responses.GenericLoginResponseV2 error(Responses.ErrorCode code, String message) {
        return Responses.GenericLoginResponseV2.newBuilder()
                .setError(Responses.ErrorResponse.newBuilder().setCode(code).setMessage(message))
                .build();
    }

    /** The account part of the bulk account and its access objects, from what the server keeps. */
    private BulkAccountV2OuterClass.BulkAccountV2 bulkAccount(SyncServer.Account account) {
        BulkAccountV2OuterClass.BulkAccountV2.Builder bulk = BulkAccountV2OuterClass.BulkAccountV2.newBuilder()
                .setAccount(BulkAccountV2OuterClass.AccountV2.newBuilder()
                        .setId((int) account.id)
                        .setUserId((int) account.id)
                        .setEmail(account.email)
                        .setTwoFactorAuth(account.twoFactorEnabled)
                        .setTeam(account.teamId != null)
                        .setNow(Instant.now().toString()));
        for (JsonElement element : accounts.bulkAccount(account).getAsJsonArray("access_objects")) {
            JsonObject accessObject = element.getAsJsonObject();
            BulkAccountV2OuterClass.AccessObject.Builder proto = BulkAccountV2OuterClass.AccessObject.newBuilder()
                    .setTitle(accessObject.get("title").getAsString());
            if (accessObject.has("period")) {
                JsonObject period = accessObject.getAsJsonObject("period");
                proto.setPeriod(BulkAccountV2OuterClass.Period.newBuilder()
                        .setStart(period.get("start").getAsString()).setEnd(period.get("end").getAsString()));
            }
            bulk.addAccessObjects(proto);
        }
        return bulk.build();
    }
}
