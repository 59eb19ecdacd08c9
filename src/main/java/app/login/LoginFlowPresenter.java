/*
 * Runs a two-step login exchange over one LoginCall stream. sendInitialRequest and
 * sendFinalRequest wrap their payloads in a GenericLoginRequest and send them on the call that the
 * base class supplies. Each incoming message goes through onMessage to handleResponse, which
 * routes it by its oneof case. Initial and final responses are unpacked for the view's
 * onInitialResponse and onFinalResponse, while error responses, empty or unknown responses and
 * stream failures become view error calls. The base class's finished flag lets only the first of
 * these error-type outcomes reach the view, and a null view means results are dropped.
 */
package app.login;

import account.BulkAccountData;
import account.BulkAccountMapper;
import account.LoginCallbacks;
import account.PersonalKeySetData;
import account.PersonalKeySetMapper;

import errors.LoginErrorView;

import streaming.LoginCall;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.grpc.Metadata;
import io.grpc.Status;

import io.grpc.protobuf.lite.ProtoLiteUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.BulkAccountV2OuterClass;
import unnamed.CredentialsOuterClass;
import unnamed.DeviceInfo;
import unnamed.DevicePlatform;
import unnamed.LoginService;
import unnamed.Requests;
import unnamed.Responses;

/**
 * The presenter of the login flow.
 *
 * {@link #sendInitialRequest(String, String, String, String, String, String, String, String, String, String)}
 * sends an initial request and presenter waits {@link Responses.GenericLoginResponseV2}.
 * {@link #handleInitialResponse(Responses.InitialResponse)} passes the public data, salt and identifier from
 * {@link Responses.InitialResponse} to the view.
 * {@link #sendFinalRequest(String, String)} sends the public data and the proof to the server and
 * the presenter again waits {@link Responses.GenericLoginResponseV2}.
 * {@link #handleFinalResponse(Responses.FinalLoginResponseV2)} handles
 * {@link Responses.FinalLoginResponseV2} and calls
 * {@link LoginCallbacks#onFinalResponse(String, String, PersonalKeySetData, String,String, String, BulkAccountData)}
 * with all data after the success login to the server.
 *
 * Appeared errors are sent back to the view.
 */

public final class LoginFlowPresenter extends BaseLoginPresenter<LoginCallbacks> {

    /**
     * Shared instance of the Companion type, which holds no state or behaviour.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Shows an ErrorResponse taken from failure trailers. A non-empty message is shown verbatim,
     * while a null response, null message or empty message falls back to the generic error. It
     * does not touch the finished flag, because its only caller, onFailure, has already set it.
     */
    private void handleErrorResponse(@Nullable Responses.ErrorResponse response) {
        String message = response != null ? response.getMessage() : null;
        if (message != null && !message.isEmpty()) {
            LoginCallbacks view = getView();
            if (view != null) {
                view.showErrorMessage(message);
            }
        } else {
            LoginCallbacks view2 = getView();
            if (view2 != null) {
                view2.showGenericError();
            }
        }
    }

    /**
     * Handles the ERROR case of a stream message. The getAndSet lets only the first terminal
     * outcome reach the view, and any later call returns at once. While a view is attached it
     * first gets the raw code and message through showErrorCode, then one code-specific callback
     * from the switch below.
     */
    private void handleErrorCode(Responses.ErrorResponse response) {
        if (getFinished().getAndSet(true)) {
            return;
        }

        LoginCallbacks view = getView();
        if (view != null) {
            // The code goes to the view as the string form of its enum constant.
            String code = response.getCode().toString();
            String message = response.getMessage();
            Intrinsics.checkNotNullExpressionValue(message, "getMessage(...)");
            view.showErrorCode(code, message);
        }

        // Each case looks the view up again, so a view detached after showErrorCode gets no
        // follow-up call. Some branches hold the view as LoginErrorView, which compiles only
        // because LoginCallbacks is assignable to that type.
        switch (response.getCode()) {
            case UNKNOWN:
                LoginCallbacks view3 = getView();
                if (view3 != null) {
                    view3.showGenericError();
                    return;
                }
                return;
            case INVALID_ARGUMENT:
                LoginErrorView view4 = getView();
                if (view4 != null) {
                    view4.showInvalidArgument();
                    return;
                }
                return;
            case UNAUTHENTICATED:
                LoginErrorView view5 = getView();
                if (view5 != null) {
                    String message2 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message2, "getMessage(...)");
                    view5.showUnauthenticated(message2);
                    return;
                }
                return;
            // Both OTP codes lead to the same showOtp call, so the view can tell a required token
            // from a rejected one only by the message text.
            case OTP_TOKEN_REQUIRED:
                LoginCallbacks view6 = getView();
                if (view6 != null) {
                    String message3 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message3, "getMessage(...)");
                    view6.showOtp(message3);
                    return;
                }
                return;
            case OTP_TOKEN_ERROR:
                LoginCallbacks view7 = getView();
                if (view7 != null) {
                    String message4 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message4, "getMessage(...)");
                    view7.showOtp(message4);
                    return;
                }
                return;
            case THROTTLED:
                LoginCallbacks view8 = getView();
                if (view8 != null) {
                    view8.showThrottled();
                    return;
                }
                return;
            case DELETION_IS_SCHEDULED:
                LoginErrorView view9 = getView();
                if (view9 != null) {
                    String message5 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message5, "getMessage(...)");
                    view9.showDeletionScheduled(message5);
                    return;
                }
                return;
            case APP_OUTDATED:
                LoginErrorView view10 = getView();
                if (view10 != null) {
                    String message6 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message6, "getMessage(...)");
                    view10.showAppOutdated(message6);
                    return;
                }
                return;
            case NOT_MIGRATED:
                LoginCallbacks view11 = getView();
                if (view11 != null) {
                    view11.showNotMigrated();
                    return;
                }
                return;
            case INVALID_PROOF:
                LoginErrorView view12 = getView();
                if (view12 != null) {
                    String message7 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message7, "getMessage(...)");
                    view12.showInvalidProof(message7);
                    return;
                }
                return;
            case INVALID_PUBLIC_DATA:
                LoginErrorView view13 = getView();
                if (view13 != null) {
                    view13.showInvalidPublicData();
                    return;
                }
                return;
            // UNRECOGNIZED is the protobuf constant for a numeric value this client's enum does
            // not define, and its message is still passed on.
            case UNRECOGNIZED:
                LoginCallbacks view14 = getView();
                if (view14 != null) {
                    String message8 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message8, "getMessage(...)");
                    view14.showUnrecognizedError(message8);
                    return;
                }
                return;
            case LOGIN_APPROVE_REQUIRED:
                LoginCallbacks view15 = getView();
                if (view15 != null) {
                    String message9 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message9, "getMessage(...)");
                    view15.showLoginApproveRequired(message9);
                    return;
                }
                return;
            case LOGIN_BLOCKED_BY_USER:
                LoginCallbacks view16 = getView();
                if (view16 != null) {
                    String message10 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message10, "getMessage(...)");
                    view16.showLoginBlocked(message10);
                    return;
                }
                return;
            case INACTIVE_TRIAL:
                LoginCallbacks view17 = getView();
                if (view17 != null) {
                    String message11 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message11, "getMessage(...)");
                    view17.showInactiveTrial(message11);
                    return;
                }
                return;
            case TEAM_SSO_REQUIRED:
                LoginCallbacks view18 = getView();
                if (view18 != null) {
                    String message12 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message12, "getMessage(...)");
                    view18.showTeamSsoRequired(message12);
                    return;
                }
                return;
            case TEAM_SSO_UNAVAILABLE_FOR_USER:
                LoginCallbacks view19 = getView();
                if (view19 != null) {
                    String message13 = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message13, "getMessage(...)");
                    view19.showTeamSsoUnavailable(message13);
                    return;
                }
                return;
            // Any other enum constant falls back to the unknown-response screen.
            default:
                LoginCallbacks view20 = getView();
                if (view20 != null) {
                    view20.showUnknownResponse();
                    return;
                }
                return;
        }
    }

    /**
     * Unpacks a successful final response into the arguments of onFinalResponse. Both mappers run
     * before the view is checked, so a mapping failure surfaces even when no view is attached.
     * Unlike the error paths, it leaves the finished flag unset.
     */
    private void handleFinalResponse(Responses.FinalLoginResponseV2 responseV2) {

        String proof = responseV2.getProof();
        String profileToken = responseV2.getCredentials().getToken();
        CredentialsOuterClass.PersonalKeySet personalKeySet = responseV2.getCredentials().getPersonalKeyset();
        Intrinsics.checkNotNullExpressionValue(personalKeySet, "getPersonalKeyset(...)");
        PersonalKeySetData personalKeySetData = PersonalKeySetMapper.map(personalKeySet);
        String salt = responseV2.getCredentials().getSalt();
        String hmacSalt = responseV2.getCredentials().getHmacSalt();
        String sessionSalt = responseV2.getSessionSalt();
        BulkAccountV2OuterClass.BulkAccountV2 bulkAccount = responseV2.getBulkAccount();
        Intrinsics.checkNotNullExpressionValue(bulkAccount, "getBulkAccount(...)");
        BulkAccountData bulkAccountData = BulkAccountMapper.map(bulkAccount);

        LoginCallbacks view = getView();
        if (view != null) {
            // Each string is asserted non-null before the callback. Protobuf string getters return
            // a default value instead of null for unset fields, so these checks pass and the view
            // receives that default.
            Intrinsics.checkNotNull(proof);
            Intrinsics.checkNotNull(profileToken);
            Intrinsics.checkNotNull(salt);
            Intrinsics.checkNotNull(hmacSalt);
            Intrinsics.checkNotNull(sessionSalt);
            view.onFinalResponse(
                    proof,
                    profileToken,
                    personalKeySetData,
                    salt,
                    hmacSalt,
                    sessionSalt,
                    bulkAccountData
            );
        }

    }

    /**
     * Forwards the server's public data, salt and identifier to the view. It leaves the finished
     * flag untouched, so later errors on the same stream are still reported.
     */
    private void handleInitialResponse(Responses.InitialResponse response) {

        String publicKey = response.getPublicData();
        String salt = response.getSalt();
        String identifier = response.getIdentifier();

        LoginCallbacks view = getView();
        if (view != null) {
            Intrinsics.checkNotNull(publicKey);
            Intrinsics.checkNotNull(salt);
            Intrinsics.checkNotNull(identifier);
            view.onInitialResponse(publicKey, salt, identifier);
        }

    }

    /**
     * Used when onMessage delivers null. It shows the unknown-response screen at most once,
     * guarded by the finished flag like the other terminal paths.
     */
    private void handleUnknownResponse() {
        if (getFinished().getAndSet(true)) {
            return;
        }

        LoginCallbacks view = getView();
        if (view != null) {
            view.showUnknownResponse();
        }

    }

    /**
     * Gives the same outcome as handleUnknownResponse, but is reached when a message arrives with
     * none of its oneof fields set.
     */
    private void handleResponseNotSet() {
        if (getFinished().getAndSet(true)) {
            return;
        }

        LoginCallbacks view = getView();
        if (view != null) {
            view.showUnknownResponse();
        }

    }

    /**
     * Does nothing; the first request goes out only when sendInitialRequest is called.
     */
    @Override
    protected void onStart() {
        // nothing
    }

    /**
     * Turns a stream failure into one view message. Status.fromThrowable and trailersFromThrowable
     * read the gRPC status and trailing metadata carried by the throwable, and the trailers are
     * null when it carries none.
     */
    @Override
    protected void onFailure(@NotNull Throwable t) {

        if (getFinished().getAndSet(true)) {
            return;
        }

        Status status = Status.fromThrowable(t);
        Metadata trailers = Status.trailersFromThrowable(t);
        // This key reads the rich-error trailer and parses its bytes as an ErrorResponse through
        // the protobuf-lite marshaller. gRPC requires binary metadata keys to end in -bin, which
        // this name does.
        Metadata.Key<Responses.ErrorResponse> key =
                Metadata.Key.of(
                        "grpc-status-details-bin",
                        ProtoLiteUtils.metadataMarshaller(Responses.ErrorResponse.getDefaultInstance())
                );

        // When the server attached an ErrorResponse, its message is shown. Otherwise the whole
        // Status is handed to the base class's notifyFailure.
        if (trailers != null && trailers.containsKey(key)) {
            // We got an error from the backend
            Responses.ErrorResponse errorResponse = trailers.get(key);
            handleErrorResponse(errorResponse);
        } else {
            // Some unknown error
            Intrinsics.checkNotNull(status);
            notifyFailure(status);
        }

    }

    /**
     * Every stream message is cast to GenericLoginResponseV2, so a message of another type throws
     * ClassCastException here. Null passes the cast and ends up as an unknown response.
     */
    @Override
    public void onMessage(@Nullable Object msg) {
        handleResponse((Responses.GenericLoginResponseV2) msg);
    }

    /**
     * Opens a LoginCall on the stub for the configured endpoint and ignores the args parameter.
     * When there is no stub, or newCall returns null, the view gets a generic error and the caller
     * gets null.
     */
    @Nullable
    @Override
    protected LoginCall createCall(@Nullable String args) {

        LoginService.Stub stub = getStub();
        if (stub != null) {
            LoginCall call = stub.newCall(getEndpoint());
            if (call != null) {
                return call;
            }
        }

        LoginCallbacks view = getView();
        if (view != null) {
            view.showGenericError();
        }
        return null;

    }

    /**
     * Second step of the exchange: puts the public data and proof into the FinalRequest branch of
     * the request oneof. If getLoginCall yields null, the request is dropped and no error is
     * shown.
     */
    public final void sendFinalRequest(@NotNull String publicData, @NotNull String proof) {

        Intrinsics.checkNotNullParameter(publicData, "publicData");
        Intrinsics.checkNotNullParameter(proof, "proof");

        Requests.FinalRequest finalRequest = Requests.FinalRequest.newBuilder()
                .setPublicData(publicData)
                .setProof(proof)
                .build();
        Requests.GenericLoginRequest request = Requests.GenericLoginRequest.newBuilder()
                .setFinalRequest(finalRequest)
                .build();

        LoginCall call = getLoginCall();
        if (call != null) {
            call.send(request);
        }

    }

    /**
     * First step of the exchange: packs the email, tokens and device details into an
     * InitialRequest inside the request oneof. The platform is always set to
     * DevicePlatform.Google, whatever the inputs. As in sendFinalRequest, nothing is sent or
     * reported when there is no login call.
     */
    public final void sendInitialRequest(
            @NotNull String email,
            @NotNull String otpToken,
            @NotNull String firebaseToken,
            @NotNull String domainSsoToken,
            @NotNull String deviceName,
            @NotNull String deviceSubName,
            @NotNull String deviceToken,
            @NotNull String deviceOsVersion,
            @NotNull String deviceAppVersion,
            @NotNull String devicePushToken) {

        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(otpToken, "otpToken");
        Intrinsics.checkNotNullParameter(firebaseToken, "firebaseToken");
        Intrinsics.checkNotNullParameter(domainSsoToken, "domainSsoToken");
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        Intrinsics.checkNotNullParameter(deviceSubName, "deviceSubName");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        Intrinsics.checkNotNullParameter(deviceOsVersion, "deviceOsVersion");
        Intrinsics.checkNotNullParameter(deviceAppVersion, "deviceAppVersion");
        Intrinsics.checkNotNullParameter(devicePushToken, "devicePushToken");

        // The builders are passed straight to the parent setters. Protobuf builds them at the
        // moment they are set, so later changes to these builders would not reach the request.
        DeviceInfo.DeviceInfoRequest.Builder deviceInfoBuilder =
                DeviceInfo.DeviceInfoRequest.newBuilder()
                        .setDeviceName(deviceName)
                        .setDeviceSubName(deviceSubName)
                        .setDeviceToken(deviceToken)
                        .setPlatform(DevicePlatform.Google)
                        .setPushToken(devicePushToken)
                        .setOsVersion(deviceOsVersion)
                        .setAppVersion(deviceAppVersion);
        Requests.InitialRequest.Builder initialBuilder =
                Requests.InitialRequest.newBuilder()
                        .setEmail(email)
                        .setOtpToken(otpToken)
                        .setDeviceInfo(deviceInfoBuilder)
                        .setFirebaseToken(firebaseToken)
                        .setDomainSsoToken(domainSsoToken);
        Requests.GenericLoginRequest request = Requests.GenericLoginRequest.newBuilder()
                .setInitialRequest(initialBuilder)
                .build();

        LoginCall call = getLoginCall();
        if (call != null) {
            call.send(request);
        }

    }

    /**
     * Dispatches on the oneof case. INITIAL_RESPONSE and FINAL_RESPONSE continue the flow, while
     * ERROR and RESPONSE_NOT_SET end it through the finished flag. A null response is caught
     * before the switch, because calling getResponseCase on null would throw.
     */
    protected void handleResponse(@Nullable Responses.GenericLoginResponseV2 response) {

        if (response == null) {
            handleUnknownResponse();
            return;
        }
        switch (response.getResponseCase()) {
            case INITIAL_RESPONSE:
                Responses.InitialResponse initialResponse = response.getInitialResponse();
                Intrinsics.checkNotNullExpressionValue(initialResponse, "getInitialResponse(...)");
                handleInitialResponse(initialResponse);
                return;
            case FINAL_RESPONSE:
                Responses.FinalLoginResponseV2 finalResponse = response.getFinalResponse();
                Intrinsics.checkNotNullExpressionValue(finalResponse, "getFinalResponse(...)");
                handleFinalResponse(finalResponse);
                return;
            case ERROR:
                Responses.ErrorResponse error = response.getError();
                Intrinsics.checkNotNullExpressionValue(error, "getError(...)");
                handleErrorCode(error);
                return;
            case RESPONSE_NOT_SET:
                handleResponseNotSet();
                return;
            // A case constant not listed above throws instead of being ignored, so any new
            // response type needs its own branch.
            default:
                throw new NoWhenBranchMatchedException();
        }

    }


    /**
     * Holds no members. The public constructor taking a DefaultConstructorMarker only delegates to
     * the private one, which lets the static field above create the single instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
