/*
 * Runs a two-step sign-up over one streaming login call. submitInitialSignUp sends the email and
 * tokens, and the server's salt and identifier reach the view through showInitialData.
 * submitFinalSignUp then sends the verifier, and a final response ends in showFinalSuccess. Server
 * messages come in through onMessage and handleResponse picks a handler by response case, while
 * stream failures go to onFailure, which reads a structured error from the trailers. The error
 * paths share the base class's finished flag through getAndSet(true), so only the first of them to
 * run reaches the view.
 */
package app.login;

import streaming.LoginCall;

import kotlin.jvm.internal.Intrinsics;

import io.grpc.Metadata;
import io.grpc.Status;

import io.grpc.protobuf.lite.ProtoLiteUtils;

import kotlin.NoWhenBranchMatchedException;

import unnamed.LoginService;
import unnamed.Requests;
import unnamed.Responses;
import unnamed.SignUpErrorCode;

public final class SignUpPresenter extends BaseLoginPresenter {

    /**
     * Adds sign-up callbacks to LoginView; the presenter passes most of them the server's message
     * text unchanged.
     */
    public interface SignUpView extends LoginView {
        void showUserExists(String msg);
        void showInitialData(String salt, String identifier);
        void showFinalSuccess();
        void showRecaptchaError(String msg);
        void showSsoError(String msg);
        void showIntegrityError(String msg);
    }

    /**
     * Falls back to showGenericError when the response is null, or when its message is null or
     * empty; for example, a message of "" shows the generic error rather than an empty text.
     */
    private void showErrorMessage(Responses.SignUpErrorResponse response) {
        String msg;
        if (response != null) {
            msg = response.getMessage();
        } else {
            msg = null;
        }

        if (msg != null && !msg.isEmpty()) {
            SignUpView v = (SignUpView)getView();
            if (v != null) {
                v.showError(msg);
            }
        }
        else {
            SignUpView v = (SignUpView)getView();
            if (v != null) {
                v.showGenericError();
            }
        }
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onFailure(Throwable throwable) {
        // getAndSet returns the previous value, so once any error path has set finished this
        // returns at once and the flag stays true.
        if (getFinished().getAndSet(true)) return;

        // For a throwable that carries no gRPC status, Status.fromThrowable yields UNKNOWN, and
        // trailersFromThrowable may return null, which the check below handles.
        Status status = Status.fromThrowable(throwable);
        Metadata metaData = Status.trailersFromThrowable(throwable);

        // The server sends error details as a binary proto in the trailers
        Metadata.Key<Responses.SignUpErrorResponse> statusKey = Metadata.Key.of("grpc-status-details-bin",
                ProtoLiteUtils.metadataMarshaller(Responses.SignUpErrorResponse.getDefaultInstance()));

        // With error details in the trailers, their message goes to showErrorMessage; otherwise
        // the view gets the raw Status through showFailure.
        if (metaData != null && metaData.containsKey(statusKey)) {
            Responses.SignUpErrorResponse err = metaData.get(statusKey);

            showErrorMessage(err);
        }
        else {
            SignUpView v = (SignUpView)getView();
            if (v != null) {
                v.showFailure(status);
            }
        }
    }

    @Override
    public void onMessage(Object o) {
        // Every stream message must be a GenericSignUpResponse; any other type fails this cast
        // with ClassCastException.
        handleResponse((Responses.GenericSignUpResponse)o);
    }

    @Override
    protected LoginCall createCall(String requestId) {
        // The requestId argument is not used; the call is a new sign-up stream. A missing stub
        // or a null call shows the generic error and returns null.
        LoginCall call = null;
        LoginService.Stub stub = getStub();
        if (stub != null) {
            call = stub.newCall(LoginService.SIGN_UP);
        }

        if (call == null) {
            SignUpView signUpView = (SignUpView)getView();
            if (signUpView != null) {
                signUpView.showGenericError();
            }
        }
        return call;
    }

    /**
     * Wraps the verifier in a FinalSignUpRequest inside the shared GenericSignUpRequest envelope
     * and sends it on the current call; a null verifier throws before anything is built, and
     * nothing is sent when getLoginCall returns null.
     */
    public final void submitFinalSignUp(final String verifier) {
        Intrinsics.checkNotNullParameter(verifier, "verifier");
        Requests.FinalSignUpRequest.Builder requestBuilder = Requests.FinalSignUpRequest.newBuilder()
                .setVerifier(verifier);
        Requests.GenericSignUpRequest request = Requests.GenericSignUpRequest.newBuilder()
                .setFinalRequest(requestBuilder)
                .build();
        LoginCall call = this.getLoginCall();
        if (call != null) {
            call.send(request);
        }
    }

    /**
     * Sends the first step on the current call, or nothing when getLoginCall returns null; the
     * protobuf setters below throw on a null string argument.
     */
    public final void submitInitialSignUp(final String email, final String firebaseToken,
                                          final String reCaptchaToken, final String playIntegrityToken,
                                          final boolean accepted, boolean newsLetter){
        // The request carries negated flags: accepted=true sends termsNotAccepted=false, and
        // newsLetter=false sends newsletterDeclined=true.
        Requests.InitialSignUpRequest.Builder requestBuilder = Requests.InitialSignUpRequest.newBuilder()
                .setEmail(email)
                .setFirebaseToken(firebaseToken)
                .setRecaptchaToken(reCaptchaToken)
                .setPlayIntegrityToken(playIntegrityToken)
                .setTermsNotAccepted(!accepted)
                .setNewsletterDeclined(!newsLetter);
        Requests.GenericSignUpRequest request = Requests.GenericSignUpRequest.newBuilder()
                .setInitialRequest(requestBuilder)
                .build();

        LoginCall call = this.getLoginCall();
        if (call != null) {
            call.send(request);
        }
    }

    /**
     * A null response leaves responseCase null and goes to handleUnknownResponse; a response with
     * no field of the oneof set goes to handleEmptyResponse instead.
     */
    protected void handleResponse(Responses.GenericSignUpResponse response) {
        Responses.GenericSignUpResponse.ResponseCase responseCase = null;
        if (response != null) {
            responseCase = response.getResponseCase();
        }

        if (responseCase == null) {
            handleUnknownResponse();
        }
        else {
            switch (responseCase) {
                case ERROR:
                    Responses.SignUpErrorResponse resp = response.getError();
                    handleErrorResponse(resp);
                    break;
                // The initial and final handlers leave the finished flag alone, so a later error
                // on the same stream can still be shown.
                case FINAL_RESPONSE:
                    handleFinalResponse();
                    break;
                case INITIAL_RESPONSE:
                    Responses.InitialSignUpResponse initialSignUpResponse = response.getInitialResponse();
                    handleInitialResponse(initialSignUpResponse);
                    break;
                case RESPONSE_NOT_SET:
                    handleEmptyResponse();
                    break;
                // Reached only by an enum value missing from the cases above.
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Logs the code and message first, then maps the code to a view method. The reCAPTCHA, SSO,
     * integrity, existing-user and unrecognized cases pass on the server message. SIGNUP_UNKNOWN
     * shows the generic error, and a null or unlisted code shows the unknown error.
     */
    private void handleErrorResponse(Responses.SignUpErrorResponse response) {
        if (getFinished().getAndSet(true)) return;

        LoginView loginView = (SignUpView)getView();
        if (loginView != null) {
            loginView.logSignUpError(response.getCode().toString(), response.getMessage());
        }
        SignUpErrorCode code = response.getCode();
        if (code == null) {
            SignUpView nullCodeSignUpView = (SignUpView)getView();
            if (nullCodeSignUpView != null) {
                nullCodeSignUpView.showUnknownError();
            }
            return;
        }
        switch (code) {
            case SIGNUP_UNKNOWN:
                SignUpView signUpView = (SignUpView)getView();
                if (signUpView != null) {
                    signUpView.showGenericError();
                }
                break;
            case SIGNUP_INVALID_RECAPTCHA:
                SignUpView reCaptchaErrorSignUpView = (SignUpView)getView();
                if (reCaptchaErrorSignUpView != null) {
                    String msg = response.getMessage();
                    // Protobuf string getters return "" rather than null for an unset field, so
                    // this check passes even with no message.
                    Intrinsics.checkNotNullExpressionValue(msg, "getMessage(...)");
                    reCaptchaErrorSignUpView.showRecaptchaError(msg);
                }
                break;
            case SIGNUP_INVALID_SSO_TOKEN:
                SignUpView ssoErrorSignUpView = (SignUpView)getView();
                if (ssoErrorSignUpView != null) {
                    String msg = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(msg, "getMessage(...)");
                    ssoErrorSignUpView.showSsoError(msg);
                }
                break;
            case SIGNUP_INTEGRITY_CHECK_FAILED:
                SignUpView integrityErrorSignUpView = (SignUpView)getView();
                if (integrityErrorSignUpView != null) {
                    String msg = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(msg, "getMessage(...)");
                    integrityErrorSignUpView.showIntegrityError(msg);
                }
                break;
            case SIGNUP_USER_ALREADY_EXISTS:
                SignUpView existingUserSignUpView = (SignUpView)getView();
                if (existingUserSignUpView != null) {
                    String msg = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(msg, "getMessage(...)");
                    existingUserSignUpView.showUserExists(msg);
                }
                break;
            // UNRECOGNIZED is the protobuf value for a numeric code this client's enum does not
            // define.
            case UNRECOGNIZED:
                SignUpView unrecognizedSignUpView = (SignUpView)getView();
                if (unrecognizedSignUpView != null) {
                    String msg = response.getMessage();
                    Intrinsics.checkNotNullExpressionValue(msg, "getMessage(...)");
                    unrecognizedSignUpView.showUnrecognizedError(msg);
                }
                break;
            default:
                SignUpView undefinedSignUpView = (SignUpView)getView();
                if (undefinedSignUpView != null) {
                    undefinedSignUpView.showUnknownError();
                }
                break;
        }
    }

    /**
     * Forwards salt and identifier to the view without touching the finished flag; the not-null
     * checks run only when a view is attached.
     */
    private void handleInitialResponse(Responses.InitialSignUpResponse response) {
        String salt = response.getSalt();
        String identifier = response.getIdentifier();

        SignUpView signUpView = (SignUpView)getView();
        if (signUpView != null) {
            Intrinsics.checkNotNull(salt);
            Intrinsics.checkNotNull(identifier);
            signUpView.showInitialData(salt, identifier);
        }
    }

    private void handleFinalResponse() {
        SignUpView signUpView = (SignUpView)getView();
        if (signUpView != null) {
            signUpView.showFinalSuccess();
        }
    }

    /**
     * Used when there is no response at all; it is handled like an error and marks the exchange
     * finished.
     */
    private void handleUnknownResponse() {
        if (getFinished().getAndSet(true)) return;

        SignUpView signUpView = (SignUpView)getView();
        if (signUpView != null) {
            signUpView.showUnknownError();
        }
    }

    /**
     * Used when the envelope arrived with none of its response fields set; it is treated the same
     * as an unknown response.
     */
    private void handleEmptyResponse() {
        if (getFinished().getAndSet(true)) return;

        SignUpView signUpView = (SignUpView)getView();
        if (signUpView != null) {
            signUpView.showUnknownError();
        }
    }
}
