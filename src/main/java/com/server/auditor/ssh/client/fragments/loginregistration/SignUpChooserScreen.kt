/*
 * Shows the sign-up options screen and acts as the view for a Moxy presenter. Button taps, system
 * back and term links go to the presenter, which calls the view methods below to update the UI,
 * show dialogs or snackbars, navigate, or start the Google and Apple sign-in flows. Two
 * activity-result launchers, registered when the fragment is created, carry the external sign-in
 * results back to the presenter. The view binding exists only between onCreateView and
 * onDestroyView. Click listeners and the Google client are set up only after the presenter calls
 * onSignUpStarted.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.SignUpChooserView
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.navigation.auth.AppleSsoWebViewActivity
import com.server.auditor.ssh.client.presenters.account.SignUpChooserPresenter
import databinding.FragmentSignUpChooserBinding
import navargs.SignUpChooserScreenArgs
import auth.googlesignin.GoogleSignInHelper
import app.hostmenu.PopupWindowUtils
import app.hostmenu.SnackbarHelper
import app.hostmenu.DurationFormatterKt
import app.hostmenu.SpannableUtils
import app.hostmenu.KeyboardVisibilityObserver
import app.lannovio.CustomAlertDialogBuilder
import app.dialogs.DialogBuilder
import coroutines.FragmentCoroutineLauncher
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class SignUpChooserScreen : MvpAppCompatFragment(), SignUpChooserView {

    private val scrollHelper: KeyboardVisibilityObserver = KeyboardVisibilityObserver()
    /**
     * Reads the navigation arguments lazily from the fragment's arguments bundle; resolving them
     * while that bundle is null throws IllegalStateException naming this fragment.
     */
    private val navArgs: NavArgsLazy<SignUpChooserScreenArgs> =
        NavArgsLazy(SignUpChooserScreenArgs::class) {
            arguments ?: throw IllegalStateException("Fragment $this has null arguments")
        }
    /**
     * The presenter is built on first access, and its constructor values are read from the
     * navigation arguments at that moment: the openFrom value, the onboarding flag and the shared
     * auth token session id.
     */
    private val presenterDelegate = moxyPresenter {
        SignUpChooserPresenter(navArgs.value.openFrom, navArgs.value.openOnboarding, navArgs.value.sharedAuthTokenSessionId)
    }
    private val presenter: SignUpChooserPresenter by presenterDelegate

    /**
     * The dialog is built on the first show or dismiss call, and it uses requireContext, so that
     * first call must happen while the fragment is attached. A dismiss before any show still
     * builds the dialog, only to find it not showing.
     */
    private val processingDialog by lazy { createProcessingDialog() }

    /**
     * Both Google fields stay null until initGoogleSignIn runs, and every later use goes through a
     * null-safe call, so calls made before that do nothing.
     */
    private var signInHelper: GoogleSignInHelper? = null
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Activity result launchers must be registered while the fragment is being created, which is
     * why they are field initializers. The Google result is passed to the presenter as the raw
     * Intent data, which may be null.
     */
    private val googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onGoogleSignInResult(result)
    }

    /**
     * Receives the result of the activity started in launchAppleSso, which is then read in
     * onAppleSsoResult.
     */
    private val appleSsoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onAppleSsoResult(result)
    }

    private var _binding: FragmentSignUpChooserBinding? = null
    /**
     * Any access outside the onCreateView to onDestroyView window throws IllegalStateException,
     * including a presenter callback that touches views after the view is destroyed.
     */
    private val binding: FragmentSignUpChooserBinding
        get() = _binding ?: throw IllegalStateException()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle and sends system back to the same
        // presenter method as the action bar arrow.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onActionBarBack()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered here but gets its views only in onViewCreated, once the
        // binding exists.
        lifecycle.addObserver(scrollHelper)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        _binding = FragmentSignUpChooserBinding
            .inflate(
                inflater,
                container,
                false
            )
        // The insets listener is installed before the root is returned, so it is already in place
        // when the view is first attached and receives insets.
        setUpInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the view hierarchy be collected while the fragment instance
        // stays on the back stack.
        _binding = null
    }

    override fun onDetach() {
        // The callback is removed here so that the activity's dispatcher no longer calls into this
        // detached fragment's presenter.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scrollHelper.attach(binding.contentScrollContainer, binding.contentLayout, binding.image)
    }

    private fun setUpInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, windowInsets ->
            // Top and bottom padding come from two different inset types
            val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Only the top and bottom padding are replaced, and the layout's left and right
            // padding are kept. Each inset dispatch overwrites the earlier values rather than
            // adding to them.
            v.setPadding(v.paddingLeft, topInset, v.paddingRight, bottomInset)

            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    private fun onGoogleSignInResult(result: ActivityResult) {
        presenter.onGoogleSignInResult(result.data)
    }

    private fun onAppleSsoResult(result: ActivityResult) {
        // Result codes not listed here fall through the when with no message and no presenter
        // call.
        when (result.resultCode) {
            // Apple SSO web view reports success with result code 1
            1 -> {
                val firebaseIdToken: String? = result.data?.getStringExtra("apple_sso_firebase_token_key")
                val email: String? = result.data?.getStringExtra("apple_sso_email_key")

                // Both extras are required. For example, code 1 with a token but a blank email
                // shows the cannot-get-user-info error and skips onAppleSsoSuccess. After this
                // check, Kotlin smart-casts both values to non-null String.
                if (firebaseIdToken.isNullOrBlank() || email.isNullOrBlank()) {
                    presenter.showErrorMessage(getString(R.string.apple_sso_cannot_get_user_info_error_message))
                    return
                }

                presenter.onAppleSsoSuccess(
                    firebaseIdToken,
                    email
                )
            }

            Activity.RESULT_CANCELED -> {
                presenter.showErrorMessage(getString(R.string.apple_sso_was_canceled_error_message))
            }

            -1 -> {
                // Code -1 has its own request-id message, while -2 and -3 share the message used
                // for a missing token or email.
                presenter.showErrorMessage(getString(R.string.apple_sso_wrong_request_id))
            }

            -2,
            -3 -> {
                presenter.showErrorMessage(getString(R.string.apple_sso_cannot_get_user_info_error_message))
            }
        }
    }

    private fun setUpClickListeners() {
        // The two back controls call different presenter methods: the plain button calls onBack,
        // and the arrow calls onActionBarBack, the same method system back triggers.
        // setBackButtonsVisible shows only one of them at a time.
        binding.actionBar.actionBarBackButton.setOnClickListener { presenter.onBack() }
        binding.actionBar.actionBarBackButtonArrow.setOnClickListener { presenter.onActionBarBack() }

        binding.continueButton.setOnClickListener { presenter.onContinue() }
        binding.signUpWithEmailButton.setOnClickListener { presenter.onSignUpWithEmail() }
        binding.signInWithAppleButton.setOnClickListener { presenter.onSignInWithApple() }
        binding.signInWithGoogleButton.setOnClickListener { presenter.onSignInWithGoogle() }
        binding.skipOnboardingButton.setOnClickListener { presenter.onSkip() }
    }

    private fun initGoogleSignIn() {
        // The helper is built around the presenter, and both the helper and the client are signed
        // out before use, so an account left from an earlier Google session is cleared before the
        // next sign-in.
        signInHelper = GoogleSignInHelper(requireActivity(), presenter)
        signInHelper?.signOut()
        googleSignInClient = signInHelper?.getSignInClient()
        googleSignInClient?.signOut()
    }

    override fun onSignUpStarted() {
        FragmentCoroutineLauncher.launch(this) {
            // Google setup runs before the click listeners are attached, so googleSignInClient is
            // already set by the time the Google button can be tapped. Until the presenter calls
            // this method, none of the buttons respond.
            initGoogleSignIn()
            setUpTermsText()
            setUpClickListeners()
        }
    }

    override fun showProcessingDialog() {
        FragmentCoroutineLauncher.launch(this) {
            // The isShowing checks make repeated show calls and a dismiss with nothing showing
            // both no-ops.
            if (!processingDialog.isShowing) {
                processingDialog.show()
            }
        }
    }

    override fun dismissProcessingDialog() {
        FragmentCoroutineLauncher.launch(this) {
            if (processingDialog.isShowing) {
                processingDialog.dismiss()
            }
        }
    }

    override fun showThrottledMessage(throttledSeconds: Int) {
        FragmentCoroutineLauncher.launch(this) {
            // Formats the seconds and reuses showErrorSnackbar, whose own body goes through the
            // launcher a second time.
            showErrorSnackbar(
                getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    DurationFormatterKt.formatSeconds(throttledSeconds)
                )
            )
        }
    }

    override fun showErrorSnackbar(error: String) {
        FragmentCoroutineLauncher.launch(this) {
            // When the fragment has no view, for example after onDestroyView, the snackbar is
            // silently dropped.
            view?.let {
                SnackbarHelper.makeErrorSnackbar(it.context, it, error, 0).show()
            }
        }
    }

    override fun showMessageSnackbar(message: String) {
        FragmentCoroutineLauncher.launch(this) {
            view?.let {
                SnackbarHelper.makeSnackbar(it.context, it, message, 0).show()
            }
        }
    }

    override fun showInternetAvailable() {
        FragmentCoroutineLauncher.launch(this) {
            showErrorSnackbar(getString(R.string.toast_internet_available))
        }
    }

    override fun showUnexpectedError() {
        FragmentCoroutineLauncher.launchAlways(this) {
            showErrorSnackbar(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun navigateToSignUpPassword(
        openedFrom: Int,
        signUpData: FirebaseSingleSignOnAuthentication,
        shouldPushAWSEvent: Boolean,
        openOnboarding: Boolean
    ) {
        FragmentCoroutineLauncher.launch(this) {
            // The sign-up and sign-in password actions take the same four values in the same
            // order, including the single sign-on data the presenter built.
            findNavController().navigate(
                SignUpChooserScreenDirections.actionSignUpChooserScreenToSignUpEnterPasswordScreen(
                    openedFrom,
                    signUpData,
                    shouldPushAWSEvent,
                    openOnboarding
                )
            )
        }
    }

    override fun navigateToEnterPassword(
        openedFrom: Int,
        signUpData: FirebaseSingleSignOnAuthentication,
        shouldPushAWSEvent: Boolean,
        openOnboarding: Boolean
    ) {
        FragmentCoroutineLauncher.launch(this) {
            findNavController().navigate(
                SignUpChooserScreenDirections.actionSignUpChooserScreenToSignInEnterPasswordScreen(
                    openedFrom,
                    signUpData,
                    shouldPushAWSEvent,
                    openOnboarding
                )
            )
        }
    }

    override fun navigateToEnterEmail(
        openedFrom: Int,
        shouldPushAWSEvent: Boolean,
        openOnboarding: Boolean
    ) {
        FragmentCoroutineLauncher.launch(this) {
            findNavController().navigate(
                SignUpChooserScreenDirections.actionSignUpChooserScreenToSignUpEnterEmailScreen(
                    openedFrom,
                    shouldPushAWSEvent,
                    openOnboarding
                )
            )
        }
    }

    override fun navigateToSignIn(
        openedFrom: Int,
        openOnboarding: Boolean,
        shouldPushAWSEvent: Boolean
    ) {
        FragmentCoroutineLauncher.launch(this) {
            // Here openOnboarding comes before shouldPushAWSEvent, which matches this method's own
            // parameter order and this action's argument order.
            findNavController().navigate(
                SignUpChooserScreenDirections.actionSignUpChooserScreenToSignInChooserScreen(
                    openedFrom,
                    openOnboarding,
                    shouldPushAWSEvent
                )
            )
        }
    }

    override fun onSignUpFinished() {
        FragmentCoroutineLauncher.launch(this) {
            // popBackStack returns false when the back stack has nothing to pop, and in that case
            // the whole activity is finished instead.
            if (!findNavController().popBackStack()) {
                finishActivity()
            }
        }
    }

    override fun finishActivity() {
        FragmentCoroutineLauncher.launch(this) {
            requireActivity().finish()
        }
    }

    override fun passGoogleResult(intent: Intent?) {
        FragmentCoroutineLauncher.launch(this) {
            // Hands the result intent to the helper created in initGoogleSignIn; if that setup has
            // not run yet, nothing happens.
            signInHelper?.handleSignInResult(intent)
        }
    }

    override fun loadGoogleAvatar() {
        FragmentCoroutineLauncher.launch(this) {
            googleSignInClient?.let {
                // Starts the client's sign-in intent, and its result comes back through
                // googleSignInLauncher to onGoogleSignInResult and then to the presenter. With no
                // client yet, no activity starts.
                googleSignInLauncher.launch(it.signInIntent)
            }
        }
    }

    override fun signOutGoogle() {
        FragmentCoroutineLauncher.launch(this) {
            googleSignInClient?.signOut()
        }
    }

    override fun cancelGoogleSignIn() {
        FragmentCoroutineLauncher.launch(this) {
            // signOutGoogle signs out through the client, while this method signs out through the
            // helper, so the two act on different objects.
            signInHelper?.signOut()
        }
    }

    override fun updateAiPromotion(aiPromotion: Int) {
        FragmentCoroutineLauncher.launch(this) {
            // Only the two values handled here change the screen, and any other value leaves the
            // image, title and description as they were. The first value replaces the image and
            // shows the description, while the second changes only the title and hides the
            // description.
            when (aiPromotion) {
                127 -> {
                    binding.image.setImageResource(R.drawable.ic_gradient_stars)
                    binding.title.text = getString(R.string.enable_ai_in_termius)
                    binding.description.text = getString(R.string.enable_ai_in_termius_description)
                    binding.description.visibility = View.VISIBLE
                }
                126 -> {
                    binding.title.text = getString(R.string.set_up_your_team_vault)
                    binding.description.visibility = View.GONE
                }
            }
        }
    }

    override fun setBackButtonsVisible(isChooser: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            // Exactly one of the two back controls is visible. With isChooser true, the skip
            // button and plain back button show and the arrow hides; with false, it is the
            // reverse.
            binding.skipOnboardingButton.visibility = if (isChooser) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.actionBar.actionBarBackButton.visibility = if (isChooser) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.actionBar.actionBarBackButtonArrow.visibility = if (isChooser) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun createProcessingDialog(): AlertDialog {
        return CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    private fun openUrl(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // resolveActivity returns null when no installed app can handle a VIEW intent for this
        // URI. In that case the URL is shown in a dialog instead of starting an activity that
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        } else {
            DialogBuilder(requireActivity())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(uri)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun openPrivacyPolicy() {
        FragmentCoroutineLauncher.launch(this) {
            val privacyPolicyString = getString(R.string.privacy_policy_site_url)
            openUrl(privacyPolicyString)
        }
    }

    override fun openTermsOfService() {
        FragmentCoroutineLauncher.launch(this) {
            val termsString = getString(R.string.terms_of_service_site_url)
            openUrl(termsString)
        }
    }

    private fun setUpTermsText() {
        val primaryColor = PopupWindowUtils.getColor(requireContext(), R.attr.colorPrimary)
        val termsAndPolicyText = getString(R.string.sign_in_terms_and_policy)
        val termsAndPolicySpannable = SpannableStringBuilder(termsAndPolicyText)

        with(binding.terms) {
            // LinkMovementMethod is needed for the ClickableSpans below to receive taps on the
            // text.
            movementMethod = LinkMovementMethod.getInstance()
            // Each link needs its own span instances
            val termsSpannable = SpannableUtils.applySpanToMatches(
                termsAndPolicySpannable,
                getString(R.string.terms_of_service),
                UnderlineSpan(),
                StyleSpan(Typeface.BOLD),
                ForegroundColorSpan(primaryColor),
                object : ClickableSpan() {
                    override fun onClick(widget: View) = presenter.onTermsClick()
                }
            )
            // This second call works on the result of the first, so the final text carries both
            // the terms link and the privacy link. Each link's click goes to the presenter rather
            // than opening a URL directly.
            text = SpannableUtils.applySpanToMatches(
                termsSpannable,
                getString(R.string.privacy_policy),
                UnderlineSpan(),
                StyleSpan(Typeface.BOLD),
                ForegroundColorSpan(primaryColor),
                object : ClickableSpan() {
                    override fun onClick(widget: View) = presenter.onPrivacyClick()
                }
            )
        }
    }

    override fun launchAppleSso() {
        FragmentCoroutineLauncher.launch(this) {
            // The result of this activity comes back through appleSsoLauncher to onAppleSsoResult.
            val intent = Intent(requireActivity(), AppleSsoWebViewActivity::class.java)
            appleSsoLauncher.launch(intent)
        }
    }

    override fun rewindOnboarding() {
        FragmentCoroutineLauncher.launch(this) {
            // Sets a flag in the previous back stack entry's saved state, and the null-safe calls
            // make this a no-op when there is no previous entry. The key string must match the one
            // the receiving screen reads.
            findNavController().previousBackStackEntry?.savedStateHandle?.set(
                "rewindToFirstSlideKey",
                true
            )
        }
    }
}
