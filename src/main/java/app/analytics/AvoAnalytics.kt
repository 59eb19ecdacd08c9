/*
 * Sends the app's analytics events through the Avo client. Each public method stands for one
 * event: it pairs the event's properties with their values and passes them to the private track
 * helper, which adds the current team and calls Avo.track. A team id, once set, rides along as
 * team_id on every later event until reset or clearTeamId drops it. That id is the only state, and
 * it lives in the one instance the companion object creates, so the whole app shares it. A few
 * methods (getLoginMethod, getAuthType, getSignUpSource, getLaunchScreen) only compute property
 * values and send nothing.
 */
package app.analytics

import analytics.AnalyticsSchema
import analytics.Avo
import com.server.auditor.ssh.client.models.account.AppleSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.GoogleSingleSignOnAuthentication
import events.VaultWizardFinishedEvent
import events.VaultWizardStartedEvent

/**
 * The app's analytics events: each method names one event of the tracking plan and hands it, with
 * its properties and the current team, to the Avo client.
 */
class AvoAnalytics private constructor() {

    @Volatile
    private var teamId: Any? = null

    /**
     * Builds every event. The caller's pairs go into an insertion-ordered map, so properties keep
     * the order they are listed in, and the team is added last. Values may be null or enum
     * constants; they are stored as given, and any conversion is left to Avo.track.
     */
    private fun track(name: String, vararg properties: Pair<String, Any?>) {
        // With no pairs, as in logTrackingStarted, the map starts empty. The event then carries
        // only team_id, or no properties at all when no team is set.
        val values = linkedMapOf(*properties)
        // let reads teamId once, so a reset on another thread between the check and the put can't
        // store a null. If a caller ever passed its own "team_id" pair, this line would overwrite
        // it.
        teamId?.let { values["team_id"] = it }
        Avo.track(name, values)
    }

    /** Forgets the signed-in user's team, as after a logout or an account wipe. */
    fun reset() {
        // Has the same effect as clearTeamId. After either one, events carry no team_id until
        // setTeamId is called again.
        teamId = null
    }

    /**
     * Only sends the event; nothing here turns tracking on or off.
     */
    fun logTrackingEnabled(enabled: Boolean) = track("Tracking Enabled", "enabled" to enabled)

    fun logTrackingStarted() = track("Tracking Started")

    fun logTrackingStopped() = track("Tracking Stopped")

    fun logSessionCount(sessionCount: Int) = track("Session Count", "session_count" to sessionCount)

    fun logSessionStart() = track("Session Started")

    /**
     * The comment text goes into the event unchanged, with no trimming or shortening.
     */
    fun logEventWithComment(hostId: Int, comment: String) =
        track("Event With Comment", "host_id" to hostId, "comment" to comment)

    fun logEventCount(eventCount: Int) = track("Event Count", "event_count" to eventCount)

    fun logEventSent() = track("Event Sent")

    /**
     * The whole script text is sent unchanged alongside the host id. commandSegment and scope are
     * forwarded as plain ints.
     */
    fun logScriptEvent(hostId: Int, commandSegment: Int, script: String, isSnippet: Boolean, scope: Int) =
        track(
            "Script Run",
            "host_id" to hostId,
            "command_segment" to commandSegment,
            "script" to script,
            "is_snippet" to isSnippet,
            "scope" to scope
        )

    // Account and team

    fun setTeamId(teamId: Any?) {
        // Passing null has the same effect as clearTeamId. The type is Any?, so whatever object
        // the caller holds is sent as team_id exactly as it is.
        this.teamId = teamId
    }

    fun clearTeamId() {
        teamId = null
    }

    /**
     * The event carries team_id only while the team is still set. To keep the team on a wipe
     * event, send it before calling reset or clearTeamId.
     */
    fun trackAccountWiped() = track("Account Wiped")

    fun onTeamTrialActive() = track("Team Trial Active")

    fun onTeamTrialInactive() = track("Team Trial Inactive")

    fun logTeamPresenceOpened(isOnAccountFlow: Boolean, eventId: String) =
        track("Team Presence Opened", "is_on_account_flow" to isOnAccountFlow, "event_id" to eventId)

    fun trackExpiredTeamMemberScreenShown() = track("Expired Team Member Screen Shown")

    fun trackExpiredTeamOwnerScreenShown() = track("Expired Team Owner Screen Shown")

    fun trackExpiredTeamOwnerLogout() = track("Expired Team Owner Logout")

    fun trackTeamTrialOwnerAwaiting() = track("Team Trial Owner Awaiting Downgrade")

    fun trackScreenView() = track("Screen Viewed")

    // Sign-in and sign-up

    fun logAuthMethod(method: KeyActionsContract.AuthMethod) = track("Auth Method", "method" to method)

    fun trackChooserShown() = track("Sign In Chooser Shown")

    fun trackChooserReset() = track("Sign In Chooser Reset")

    /** The sign-in method the events name for the way the user authenticates. */
    fun getLoginMethod(authenticationModel: AuthenticationModel): KeyActionsContract.AuthMethod =
        when (authenticationModel) {
            is EmailAuthentication -> KeyActionsContract.AuthMethod.EMAIL
            is GoogleSingleSignOnAuthentication -> KeyActionsContract.AuthMethod.GOOGLE
            is AppleSingleSignOnAuthentication -> KeyActionsContract.AuthMethod.APPLE
            is EnterpriseSingleSignOnAuthentication -> KeyActionsContract.AuthMethod.ENTERPRISE_SSO
        }

    /**
     * Returns exactly what getLoginMethod returns. That when has no else branch, which compiles
     * only because it covers every subtype of the sealed AuthenticationModel. Adding a new sign-in
     * kind therefore breaks the build until it is mapped there.
     */
    fun getAuthType(authenticationModel: AuthenticationModel): KeyActionsContract.AuthMethod =
        getLoginMethod(authenticationModel)

    /**
     * method is Any?, so a null or any other object may be sent as the property.
     */
    fun trackLoginScreen(method: Any?) = track("Login Screen Shown", "method" to method)

    fun trackLoginError(details: String?) = track("Login Error", "details" to details)

    fun trackEvent(message: String?) = track("Login Event", "message" to message)

    fun trackSignUpScreenViewed(source: KeyActionsContract.Source) = track("Sign Up Screen Viewed", "source" to source)

    fun trackPasswordScreenShown(authType: Any?) = track("Password Screen Shown", "auth_type" to authType)

    /**
     * The email is sent exactly as given. trialDays is a String rather than a number, so the
     * caller must format it.
     */
    fun trackSignUp(email: String?, source: Any?, authType: Any?, isTrial: Boolean, trialDays: String) =
        track(
            "Signed Up",
            "email" to email,
            "source" to source,
            "auth_type" to authType,
            "is_trial" to isTrial,
            "trial_days" to trialDays
        )

    /** The sign-up event's source: the login request code that opened the sign-up. */
    fun getSignUpSource(requestCode: Int): String = "login_request_$requestCode"

    fun trackRegistrationOpened() = track("Registration Opened")

    fun trackEnableSharingScreen() = track("Enable Sharing Screen Shown")

    fun logBreachAnswer(answer: KeyActionsContract.BreachAnswer) = track("Password Breach Answer", "answer" to answer)

    // Two-factor authentication

    fun startSession() = track("Two Factor Session Started")

    fun startSetup() = track("Two Factor Setup Started")

    /**
     * Sends the event only; no set-up state is recorded here.
     */
    fun markSetupComplete() = track("Two Factor Setup Completed")

    fun sendEnterPhoneNumberScreenShownEvent() = track("Enter Phone Number Screen Shown")

    /**
     * Only sends the set-up screen event and loads nothing. loadSelectedProvider and
     * saveSelectedProvider below likewise only send events.
     */
    fun load() = track("Two Factor Setup Screen Shown")

    fun loadSelectedProvider() = track("Two Factor Providers Shown")

    fun saveSelectedProvider(providerId: Long) = track("Two Factor Provider Selected", "provider_id" to providerId)

    // Onboarding, promotions and surveys

    fun trackOnboardingShown(launchScreen: Any?, isPro: Boolean) =
        track("Onboarding Shown", "launch_screen" to launchScreen, "is_pro" to isPro)

    fun trackPromoShown(launchScreen: Any?, isPro: Boolean) =
        track("Promo Shown", "launch_screen" to launchScreen, "is_pro" to isPro)

    /** The analytics name of the screen that opened the onboarding, from its launch source. */
    fun getLaunchScreen(launchSource: Int): String = when (launchSource) {
        // Each listed launch source maps to one screen name; for example, 119 gives "Multi-host
        // Snippets". Any other value, such as 105 or a negative number, falls through to
        // "Premium".
        100 -> "Snippets"
        101 -> "Agent Forwarding"
        102 -> "Host Chaining"
        103 -> "Proxy"
        107 -> "Environment Variables"
        119 -> "Multi-host Snippets"
        // This is the last listed code. A new launch source needs its own branch here, or it is
        // reported as "Premium".
        124 -> "SSH Keys"
        else -> "Premium"
    }

    fun trackPromoCompleted() = track("Promo Completed")

    fun trackWelcomeScreenOpened() = track("Welcome Screen Opened")

    fun trackWelcomePageViewed(pageNumber: Int) = track("Welcome Page Viewed", "page_number" to pageNumber)

    fun trackAppLaunchedFromDeepLink() = track("App Launched From Deep Link")

    fun trackDesktopPromoScreenShown() = track("Desktop Promo Screen Shown")

    fun trackBackupStarted() = track("Backup Started")

    fun trackSyncStarted() = track("Sync Started")

    /**
     * Only reports the new value; sync itself is not changed here.
     */
    fun updateSyncEnabled(syncEnabled: Boolean) = track("Sync Enabled Changed", "sync_enabled" to syncEnabled)

    fun markVaultSynced() = track("Vault Synced")

    /**
     * entryPoint is an Avo enum, and the constant itself goes into the map.
     */
    fun logBackupAndSyncOpened(entryPoint: Avo.BackupEntryPoint, isPromotion: Boolean) =
        track("Backup And Sync Opened", "entry_point" to entryPoint, "is_promotion" to isPromotion)

    fun logBackupAndSyncScreenShown() = track("Backup And Sync Screen Shown")

    fun reportContinueClicked() = track("Quick Import Promo Continue Clicked")

    fun reportImportClicked() = track("Quick Import Promo Import Clicked")

    fun sendFreeOpenAiPromotionShownEvent(sessionId: Any?) =
        track("Free OpenAI Promotion Shown", "session_id" to sessionId)

    fun sendAppUsageTypeSelected(usageType: Any?) = track("App Usage Type Selected", "usage_type" to usageType)

    fun sendAppUsageSurveySkipped() = track("App Usage Survey Skipped")

    /**
     * survey is typed Any, so the caller's whole object is sent as a single property.
     */
    fun sendManageDevicesSurvey(survey: Any) = track("Manage Devices Survey Sent", "survey" to survey)

    fun sendManageDevicesSurveySkipped() = track("Manage Devices Survey Skipped")

    fun sendNeededToolsSurvey(survey: Any) = track("Needed Tools Survey Sent", "survey" to survey)

    fun sendNeededToolsSurveySkipped() = track("Needed Tools Survey Skipped")

    /**
     * surveyID is typed as AnalyticsSource rather than a free-form id. surveyAnswers arrives
     * already flattened into one String.
     */
    fun trackSurveyCompleted(
        username: String?,
        surveyName: AnalyticsTypes.AnalyticsScreen,
        surveyID: AnalyticsTypes.AnalyticsSource,
        isSkipped: Boolean,
        surveyAnswers: String,
    ) = track(
        "Survey Completed",
        "username" to username,
        "survey_name" to surveyName,
        "survey_id" to surveyID,
        "is_skipped" to isSkipped,
        "survey_answers" to surveyAnswers
    )

    fun logRateUsShown() = track("Rate Us Shown")

    fun logRateUsDismissed() = track("Rate Us Dismissed")

    // Plans, trials and purchases

    fun trackIntroductoryOfferShown() = track("Introductory Offer Shown")

    fun trackStudentOfferScreenShown() = track("Student Offer Screen Shown")

    fun trackStudentOfferConfirmed() = track("Student Offer Confirmed")

    /**
     * Here source and method must be non-null, unlike the nullable source of startTrial.
     */
    fun trackTrialStarted(username: String?, source: Any, method: Any, isAutoRenewable: Boolean, trialDays: String) =
        track(
            "Trial Started",
            "username" to username,
            "source" to source,
            "method" to method,
            "is_auto_renewable" to isAutoRenewable,
            "trial_days" to trialDays
        )

    fun startTrial(source: Any?) = track("Start Trial Clicked", "source" to source)

    fun applyOffer(isTrialScreen: Boolean) = track("Offer Applied", "is_trial_screen" to isTrialScreen)

    fun buyMonthlyProPlan() = track("Buy Monthly Pro Plan")

    fun buyYearlyProPlan() = track("Buy Yearly Pro Plan")

    fun logExpiredScreen(type: Any?) = track("Expired Screen Shown", "type" to type)

    /**
     * Despite the set prefix, this method and the three after it store nothing. Each call sends
     * one event, so calling them repeatedly sends one event per call.
     */
    fun setMonthlyPlanSelected(selected: Boolean) = track("Monthly Plan Selected", "selected" to selected)

    fun setYearlyPlanSelected(selected: Boolean) = track("Yearly Plan Selected", "selected" to selected)

    fun setMonthlyPlanActive(active: Boolean) = track("Monthly Plan Active", "active" to active)

    fun setYearlyPlanActive(active: Boolean) = track("Yearly Plan Active", "active" to active)

    fun setProStatus(isProActive: Boolean, isTrialScreen: Boolean) =
        track("Pro Status", "is_pro_active" to isProActive, "is_trial_screen" to isTrialScreen)

    fun setTrialStatus(isTrialScreen: Boolean) = track("Trial Status", "is_trial_screen" to isTrialScreen)

    fun trackMonthlyPurchaseStarted(purchaseId: String, isTrialScreen: Boolean) =
        track("Monthly Purchase Started", "purchase_id" to purchaseId, "is_trial_screen" to isTrialScreen)

    fun trackYearlyPurchaseStarted(purchaseId: String, isTrialScreen: Boolean) =
        track("Yearly Purchase Started", "purchase_id" to purchaseId, "is_trial_screen" to isTrialScreen)

    fun trackPurchaseCompleted(productId: String, source: Any) =
        track("Purchase Completed", "product_id" to productId, "source" to source)

    fun reportPromotionScreenShown() = track("Trial Extension Promotion Shown")

    fun reportTrialExtensionChoice(extend: Boolean) = track("Trial Extension Choice", "extend" to extend)

    fun reportTrialDismissed() = track("Trial Extension Dismissed")

    fun reportTrialExtendedScreenShown() = track("Trial Extended Screen Shown")

    fun trackUpgradeOpened(source: KeyActionsContract.UpgradeSource) = track("Upgrade Opened", "source" to source)

    // Connections, terminal and SFTP

    fun logConnectionOpened() = track("Connection Opened")

    fun logLocalConnectionOpened() = track("Local Connection Opened")

    fun logTransportConnectionOpened() = track("Transport Connection Opened")

    fun logGroupEditorOpened() = track("Group Editor Opened")

    fun logSftpOpened(entryPoint: Avo.SftpEntryPoint) = track("SFTP Opened", "entry_point" to entryPoint)

    /**
     * key_id_uuid keeps its snake-case parameter name. All three values are Any? and may be null.
     */
    fun sendConnectionClosedEvent(reason: Any?, key_id_uuid: Any?, size: Any?) =
        track("Connection Closed", "reason" to reason, "key_id_uuid" to key_id_uuid, "size" to size)

    fun reportColorSchemeChanged(colorScheme: Any?, theme: Any?) =
        track("Color Scheme Changed", "color_scheme" to colorScheme, "theme" to theme)

    fun requestEventColorSchemeTypefaceSet(typeface: String?) = track("Typeface Set", "typeface" to typeface)

    fun reportAwsBucketsListShown() = track("AWS Buckets List Shown")

    fun reportS3ImportStarted() = track("S3 Import Started")

    fun reportS3ImportSucceeded() = track("S3 Import Succeeded")

    /**
     * When reason is null the pair is still added, so the event carries a null reason instead of
     * leaving the property out.
     */
    fun reportS3ImportFailed(reason: String?) = track("S3 Import Failed", "reason" to reason)

    // Lists, vaults and port forwarding

    fun trackScreen(screen: Any) = track("Screen Shown", "screen" to screen)

    fun trackActionSource(source: KeyActionsContract.Source) = track("Action Source", "source" to source)

    fun trackVaultFilterClicked() = track("Vault Filter Clicked")

    /**
     * selectedVaults is a count, sent as an Int.
     */
    fun trackVaultFilterChanged(selectedVaults: Int, hasNotForSyncVault: Boolean) =
        track("Vault Filter Changed", "selected_vaults" to selectedVaults, "has_not_for_sync_vault" to hasNotForSyncVault)

    fun anonymousVaultsListScreen(flowType: Any?) = track("Anonymous Vaults List Shown", "flow_type" to flowType)

    fun reportSelectionModeOpened(screen: KeyActionsContract.Screen) = track("Selection Mode Opened", "screen" to screen)

    fun reportMultiselectStarted(screen: KeyActionsContract.MultiselectScreen) =
        track("Multiselect Started", "screen" to screen)

    fun reportContextMenuUsed(menuAction: KeyActionsContract.MenuAction, menuTarget: KeyActionsContract.MenuTarget) =
        track("Context Menu Used", "menu_action" to menuAction, "menu_target" to menuTarget)

    /**
     * flowId comes from the caller, and nothing here creates or checks it. Matching this event
     * with later ones is up to callers reusing the same id.
     */
    fun reportVaultFlowStarted(origin: KeyActionsContract.Origin, flowId: String) =
        track("Vault Flow Started", "origin" to origin, "flow_id" to flowId)

    fun reportTalmeLioOnboardingStarted(source: KeyActionsContract.TalmeLioOnboardingSource, flowId: String) =
        track("Team Vault Onboarding Started", "source" to source, "flow_id" to flowId)

    /**
     * Takes two separate KeyActionsContract enums: startSource is a context-menu value and source
     * is a list value.
     */
    fun reportVaultSetupStarted(
        startSource: KeyActionsContract.VaultSetupStartSource,
        source: KeyActionsContract.VaultSetupSource,
    ) = track("Vault Setup Started", "start_source" to startSource, "source" to source)

    fun reportMoveCopyStarted(event: Any) = track("Move Copy Started", "event" to event)

    fun reportMoveCopyCompleted(event: Any) = track("Move Copy Completed", "event" to event)

    /**
     * wizardId is the same kind of id that trackVaultWizardStarted reads from event.wizardId.
     */
    fun reportCredentialsModeSelected(mode: Any?, wizardId: String) =
        track("Credentials Mode Selected", "mode" to mode, "wizard_id" to wizardId)

    fun reportCredentialsModeScreenShown(wizardId: String) =
        track("Credentials Mode Screen Shown", "wizard_id" to wizardId)

    fun reportPortForwardingWizardOpened() = track("Port Forwarding Wizard Opened")

    fun reportPortForwardingTypeSelected() = track("Port Forwarding Type Selected")

    fun reportPortForwardingRuleCreation() = track("Port Forwarding Rule Created")

    fun reportEntityEvent(event: Any) = track("Entity Event", "event" to event)

    /**
     * ruleId is Any?; a null is sent as a null property.
     */
    fun reportScreenOpened(screen: Any, ruleId: Any?) = track("Screen Opened", "screen" to screen, "rule_id" to ruleId)

    // Keys and keychain

    fun trackEditKeyScreenOpened() = track("Edit Key Screen Opened")

    fun trackScreenShown(screen: Any, moveRequestId: String?) =
        track("Keychain Screen Shown", "screen" to screen, "move_request_id" to moveRequestId)

    /**
     * action comes from AvoEvents.KeyAction, not from KeyActionsContract.ActionType.
     */
    fun trackKeyAction(action: AvoEvents.KeyAction) = track("Key Action", "action" to action)

    fun trackAddClicked(objectType: Any, screen: KeyActionsContract.Screen) =
        track("Key Add Clicked", "object_type" to objectType, "screen" to screen)

    /**
     * objectType and actionType are typed Any, so any enum or string is accepted. Only screen is
     * restricted, to a KeyActionsContract.Screen.
     */
    fun trackKeyAdded(actionType: Any, screen: KeyActionsContract.Screen, objectType: Any) =
        track("Key Added", "action_type" to actionType, "screen" to screen, "object_type" to objectType)

    /**
     * funnelId is sent unchanged. The imported and pasted events both use the property name
     * funnel_id.
     */
    fun trackFidoKeyImported(funnelId: String) = track("FIDO Key Imported", "funnel_id" to funnelId)

    fun trackFidoKeyPasted(funnelId: String) = track("FIDO Key Pasted", "funnel_id" to funnelId)

    fun trackPublicKeyExport(isBiometric: Boolean) = track("Public Key Exported", "is_biometric" to isBiometric)

    fun trackPublicKeyShare(isBiometric: Boolean) = track("Public Key Shared", "is_biometric" to isBiometric)

    fun trackMoveOpened() = track("Key Move Opened")

    fun trackMoveStarted(request: Any) = track("Key Move Started", "request" to request)

    fun trackMoveFinished(request: Any) = track("Key Move Finished", "request" to request)

    fun logKeyInfoLoading(loading: Boolean) = track("Key Info Loading", "loading" to loading)

    fun logSaveLoading(loading: Boolean) = track("Key Save Loading", "loading" to loading)

    fun logScreenOpened() = track("Biometric Key Screen Opened")

    fun logCertificateAction(
        actionType: KeyActionsContract.ActionType,
        screen: KeyActionsContract.Screen,
        keyType: KeyActionsContract.KeyType,
    ) = track("Certificate Action", "action_type" to actionType, "screen" to screen, "key_type" to keyType)

    fun logCertificateReset(keyType: KeyActionsContract.KeyType, screen: KeyActionsContract.Screen) =
        track("Certificate Reset", "key_type" to keyType, "screen" to screen)

    /**
     * location is a KeychainItemLocation here, while trackKeychainCounts takes a KeychainLocation.
     */
    fun trackKeychainChange(
        biometricKeys: Int,
        sshKeys: Int,
        identities: Int,
        certificates: Int,
        location: KeyActionsContract.KeychainItemLocation,
        origin: Any?,
        itemType: KeyActionsContract.KeychainItemType,
    ) = track(
        "Keychain Changed",
        "biometric_keys" to biometricKeys,
        "ssh_keys" to sshKeys,
        "identities" to identities,
        "certificates" to certificates,
        "location" to location,
        "origin" to origin,
        "item_type" to itemType
    )

    /**
     * certificates is the last parameter here, unlike in trackKeychainChange and
     * trackKeychainCounts. Named arguments keep calls to the three methods from mixing up the
     * counts.
     */
    fun trackKeychainCountChange(
        biometricKeys: Int,
        sshKeys: Int,
        identities: Int,
        location: KeyActionsContract.KeychainItemLocation,
        itemType: KeyActionsContract.KeychainItemType,
        certificates: Int,
    ) = track(
        "Keychain Count Changed",
        "biometric_keys" to biometricKeys,
        "ssh_keys" to sshKeys,
        "identities" to identities,
        "location" to location,
        "item_type" to itemType,
        "certificates" to certificates
    )

    /**
     * location is a KeychainLocation, which has SEPKEY as well as LOCAL.
     */
    fun trackKeychainCounts(
        biometricKeys: Int,
        sshKeys: Int,
        identities: Int,
        certificates: Int,
        location: KeyActionsContract.KeychainLocation,
        origin: Any?,
        itemType: KeyActionsContract.KeychainItemType,
    ) = track(
        "Keychain Counts",
        "biometric_keys" to biometricKeys,
        "ssh_keys" to sshKeys,
        "identities" to identities,
        "certificates" to certificates,
        "location" to location,
        "origin" to origin,
        "item_type" to itemType
    )

    // Snippets

    fun trackSnippetVariableAdded(snippetId: String?, nameLength: Int) =
        track("Snippet Variable Added", "snippet_id" to snippetId, "name_length" to nameLength)

    fun trackSnippetAddVariableClicked(snippetId: String?) =
        track("Snippet Add Variable Clicked", "snippet_id" to snippetId)

    /**
     * script may be null. The counts are sent as given, and nothing checks that they agree with
     * each other.
     */
    fun trackSnippetCreated(
        snippetsCount: Int,
        scriptsCount: Int,
        script: String?,
        isInVault: Boolean,
        variablesCount: Int,
    ) = track(
        "Snippet Created",
        "snippets_count" to snippetsCount,
        "scripts_count" to scriptsCount,
        "script" to script,
        "is_in_vault" to isInVault,
        "variables_count" to variablesCount
    )

    // Vault wizard and team vault set-up

    fun trackVaultWizardStarted(event: VaultWizardStartedEvent) = track(
        "Vault Wizard Started",
        "vault_action" to event.vaultAction,
        "screen" to event.screen,
        "entity_type" to event.entityType,
        "wizard_id" to event.wizardId,
        "target_vault" to event.targetVault,
        "source_vault" to event.sourceVault
    )

    /**
     * Flattens the event into four properties. Unlike the start event, it does not send
     * targetVault or sourceVault.
     */
    fun trackVaultWizardFinished(event: VaultWizardFinishedEvent) = track(
        "Vault Wizard Finished",
        "vault_action" to event.vaultAction,
        "wizard_id" to event.wizardId,
        "entity_type" to event.entityType,
        "screen" to event.screen
    )

    fun trackCreateTalmeLioClicked() = track("Create Team Vault Clicked")

    /**
     * source is the AnalyticsSchema enum, not KeyActionsContract.TalmeLioOnboardingSource.
     */
    fun trackTalmeLioSetupOpened(source: AnalyticsSchema.TalmeLioSetupSource, funnelId: String) =
        track("Team Vault Setup Opened", "source" to source, "funnel_id" to funnelId)

    /**
     * The single instance is built when the companion is initialised. All three accessors below
     * return that same object, so every caller shares one teamId.
     */
    companion object {
        private val analytics = AvoAnalytics()

        @JvmStatic
        fun getInstance(): AvoAnalytics = analytics

        @JvmStatic
        fun instance(): AvoAnalytics = analytics

        // On the JVM this property's getter would be named getInstance and clash with the function
        // above. JvmName renames it to instanceValue for Java callers.
        @get:JvmName("instanceValue")
        @JvmStatic
        val instance: AvoAnalytics
            get() = analytics
    }
}
