/*
 * Shows a single promotional onboarding screen that offers either account creation or an upgrade,
 * chosen from login state and the account's user type. start() stores the launch source in the
 * companion object and opens the screen for a result. onCreate sets up layout and insets, then a
 * lifecycle coroutine wires the toolbar and buttons, loads one feature card keyed by that source,
 * starts watching the user type and sends analytics. Registration runs through LoginActivity via a
 * result launcher, whose result code decides what is stored before finishing, while skipping opens
 * the end-of-trial screen instead.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.models.isUpgradable
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import app.sync2.FeatureItem
import app.databinding.ActivityOnboardingBinding
import app.databinding.ItemOnboardingFeatureBinding
import app.trialpromo.KeyValueStore
import app.hostmenu.ResourceResolver
import app.logging.ErrorLogger
import login.LoginFlowOptions
import app.accounts.AccountAccessStore
import app.sync2.FeatureLoader
import account.subscription.AccountUserType
import app.lifecycle.launch as launchOnLifecycle
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.di.KeyValueRepository
import app.di.ServiceLocator

class OnboardingActivity: TransparentStatusBarActivity() {

    companion object {
        // Shared with the instance that start() launches; it is also the request code.
        private var launchSource: Int = 0

        /**
         * The source is written before startActivityForResult, so it is already set when the new
         * instance's onCreate reads it.
         */
        fun start(requesterActivity: Activity, launchSource: Int) {
            val intent = Intent(requesterActivity,
                OnboardingActivity::class.java)
            this.launchSource = launchSource
            requesterActivity.startActivityForResult(intent, launchSource)
        }
    }

    private lateinit var binding: ActivityOnboardingBinding
    /**
     * Nullable because it is only assigned inside inflateFeatureItems, after the coroutine starts.
     */
    private var itemBinding: ItemOnboardingFeatureBinding? = null

    private val termiusStorage = TermiusStorage.getInstance()
    private val localRepository = AvoAnalytics.getInstance()
    private val insensitiveKeyValueRepository: KeyValueRepository = termiusStorage.getInsensitiveKeyValueRepository()

    private val featureLoader = FeatureLoader()

    /**
     * Its user-type LiveData drives which section is visible; it is only observed when the user is
     * logged in.
     */
    private val subscriptionManager: AccountUserType = AccountUserType(
        termiusStorage,
        ServiceLocator.getKeyStore(),
        KeyValueStore(insensitiveKeyValueRepository),
        AccountAccessStore(ServiceLocator.getKeyStore())
    )

    /**
     * Registered as a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleActivityResult(result.resultCode)
    }

    /**
     * ProTrial and Starter get the upgrade section, Pro gets it only with an upgradable period,
     * and any other type falls back to the create-account section.
     */
    private val userTypeObserver = Observer<UserType> { userType ->
        when (userType) {
            is UserType.ProTrial -> showUpgradeSection()
            is UserType.Pro -> {
                // A null subscription period fails the == true check and is treated as not
                // upgradable, so the screen reports and closes.
                if (userType.subscriptionPeriod?.isUpgradable() == true) showUpgradeSection()
                else {
                    ErrorLogger.report("It is not defined to show this screen for premium account.")
                    finish()
                }
            }
            is UserType.Starter -> showUpgradeSection()
            else -> showCreateAccountSection()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is requested before the content view is set.
        lockOrientation()
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupInsets()
        startOnboarding()
    }

    private fun setupInsets() {
        // The root is padded by the status bar height and the bottom container by the navigation
        // bar height; returning insets unconsumed lets dispatch reach the bottom container.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            view.updatePadding(top = systemBarsInsets.top)
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomContainer) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.updatePadding(bottom = systemBarsInsets.bottom)
            insets
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDefaultDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.close_button)
            title = null
        }
    }

    private fun startOnboarding() {
        // Steps run in order, and inflateFeatureItems suspends, so user-type observation and
        // analytics only start once the feature has loaded.
        launchOnLifecycle {
            setupToolbar()
            setupClickListeners()
            inflateFeatureItems()
            observeUserType()
            updateProductState()
        }
    }

    private fun observeUserType() {
        // Logged-out users never subscribe to the LiveData and always see the create-account
        // section.
        if (termiusStorage.isLoggedIn()) {
            subscriptionManager.userTypeLiveData().observe(this, userTypeObserver)
        } else {
            showCreateAccountSection()
        }
    }

    private suspend fun inflateFeatureItems() {
        val layoutInflater = LayoutInflater.from(this)
        // Inflated without a parent and attached by hand to the features container.
        itemBinding = ItemOnboardingFeatureBinding.inflate(layoutInflater, null, false)
        itemBinding?.run {
            binding.featuresContainer.addView(root)

            val feature: FeatureItem = featureLoader.loadFeature(launchSource)
            title.text = getString(feature.titleRes)
            description.text = getString(feature.descriptionRes)

            // When isThemeAttr is set, iconRes holds a theme attribute that must be resolved
            // against the icon's context to get a drawable id.
            val iconRes = if (feature.isThemeAttr) {
                ResourceResolver.resolveAttributeResId(icon.context, feature.iconRes)
            } else {
                feature.iconRes
            }
            icon.setActualImageResource(iconRes)

            arrow.setImageResource(R.drawable.ic_right_arrow_premium_feature_list)
            // Users with an active subscription go to the full features list; others see the
            // end-of-trial screen with this feature's reason.
            clickArea.setOnClickListener { view ->
                if (termiusStorage.hasActiveSubscription())
                    TermiusPremiumFeaturesListActivity.start(this@OnboardingActivity)
                else
                    openEndOfTrial(feature.endOfTrialReason)
            }
        }
    }

    private fun setupClickListeners() {
        // The caller receives RESULT_OK as soon as registration is opened, not when it completes.
        binding.registerButton.setOnClickListener {
            openRegistration()
            setResult(RESULT_OK)
            finish()
        }
        binding.skipButton.setOnClickListener {
            finishWithTrial()
        }
    }

    private fun lockOrientation() {
        // Phones are locked to portrait; tablets follow the device rotation.
        requestedOrientation = if (!resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    private fun openEndOfTrial(reason: KeyActionsContract.EndOfTrialReason) {
        EndOfTrialActivity.start(this, EndOfTrialActivity.LaunchMode.Entry.ONBOARDING, reason)
    }

    private fun openRegistration() {
        val nextIntent = Intent(this, LoginActivity::class.java)
        // The action and the LoginFlowOptions bundle, which carries the launch source, tell
        // LoginActivity to start in its registration flow.
        nextIntent.action = "registrationFlowAction"
        nextIntent.putExtras(LoginFlowOptions.Builder(launchSource, true, true)
            .build()
            .toBundle())

        loginLauncher.launch(nextIntent)
        localRepository.trackRegistrationOpened()
    }

    private fun handleActivityResult(resultCode: Int) {
        // RESULT_OK records the gifted-trial flag, 1 and 2 just close, and 3 marks login as
        // skipped; any other code, such as RESULT_CANCELED (0), leaves this screen open.
        when(resultCode) {
            Activity.RESULT_OK -> {
                insensitiveKeyValueRepository.edit {
                    putBoolean("key_3.0.0v_trial_gifted", true)
                }
                finish()
            }

            1, 2 -> {
                finish()
            }

            3 -> {
                termiusStorage.setLoginSkipped(true)
                finish()
            }
        }
    }

    private fun finishWithTrial() {
        // The end-of-trial reason comes from the launch source, and the caller still receives
        // RESULT_OK.
        openEndOfTrial(featureLoader.getEndOfTrialReason(launchSource))
        setResult(RESULT_OK)
        finish()
    }

    private fun updateProductState() {
        // The isPro value sent to analytics is the logged-in state, not the subscription type.
        val isPro = termiusStorage.isLoggedIn()
        val launchScreen = localRepository.getLaunchScreen(launchSource)
        localRepository.trackOnboardingShown(launchScreen, isPro)
        localRepository.trackPromoShown(launchScreen, isPro)
    }

    /**
     * The other section is hidden first, so both sections are never visible together.
     */
    private fun showCreateAccountSection() {
        setUpgradeSectionVisible(false)
        setCreateAccountVisible(true)
    }

    private fun showUpgradeSection() {
        setCreateAccountVisible(false)
        setUpgradeSectionVisible(true)
    }

    private fun setCreateAccountVisible(visible: Boolean) {
        binding.createAccountSectionLayout.isVisible = visible
    }

    private fun setUpgradeSectionVisible(visible: Boolean) {
        binding.upgradeSectionLayout.isVisible = visible
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's close icon behaves exactly like the back button.
        onBackPressed()
        return true
    }
}
