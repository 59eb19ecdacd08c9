/*
 * Logs the user out by tearing down account state layer by layer: live sessions are closed,
 * database tables are emptied through the service container, SSH keys and matching Android
 * Keystore entries are deleted, stored credentials and preferences are erased or reset, Firebase
 * is signed out, and background work is stopped. Three public entry points run nearly the same
 * sequence of private helpers. wipeIfSignedIn returns early when neither an account nor an API key
 * is stored, and can keep keys that carry a biometric alias. The helpers that call suspend
 * functions pass continuations that ignore the result.
 */
package account.security;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.analytics.AvoAnalytics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.google.firebase.auth.FirebaseAuth;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.screenwidget.SaListWidgetProvider;

import config.ConfigFlags;

import app.di.ServiceContainer;
import app.di.ServiceLocator;

import kotlinx.coroutines.Dispatchers;

import app.keystore.KeyValueStorage;

import app.lock.SaltedFlagUtils;

import app.logging.ErrorLogger;

import app.cache.BillingProvider;
import app.cache.HostInteractionRepository;
import app.cache.LastConnectionRepository;

import kotlin.text.Charsets;

import app.sync.keys.BytesToTextUtil;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract and holding only static methods, so it is used without ever creating an instance.
 */
public abstract class AccountWiper {

    /**
     * Runs the full wipe unconditionally and passes false to clearSshKeys, so all SSH keys,
     * certificates and hw_ keystore entries go. Unlike the other two entry points it neither calls
     * ConfigFlags.reset, nor clears the account holder, nor resets the analytics instance, and it
     * posts the widget broadcast before stopping sync.
     */
    public static void wipeAccount(Context context) {
        ServiceLocator sl = ServiceLocator.INSTANCE;
        // Sessions are shut down first, through the sessions interactor here and through
        // SessionManager a few steps later, before any stored hosts, identities or keys are
        // removed.
        sl.getSessionsInteractor().closeAll();
        TermiusApplication.getApp().resetState();
        sl.getAnalyticsStore().clearAvatars();
        sl.getSecureStore().clear();
        sl.getSyncStatusRepository().reset();
        SessionManager.getInstance().disconnectAllSessions();
        clearCachedTables(context);
        clearSshKeys(context, /* clearOnlySourceTeamSshKeys */ false);
        clearLocalTables();
        clearRemainingTables();
        clearSecondaryCache();
        resetTrialState();
        clearTrackedSettings();
        // Each setter returns an object that accepts the next one, so login flag, pro mode,
        // identity, tokens and team fields are cleared in a single chain.
        TermiusStorage.getInstance()
                .setLoggedIn(false)
                .setProModeActive(false)
                .setUserEmail(null)
                .setUserName(null)
                .setAuthToken(null)
                .setRefreshToken(null)
                .setDeviceToken(null)
                .setUserId(null)
                .setTeamId(null)
                .setTeamName(null)
                .setPlanName(null);
        TermiusStorage.getInstance().clearSyncState();
        // clearSecureStore nulls several of the fields above a second time and also clears the
        // subscription id, status and provider.
        clearSecureStore();
        FirebaseAuth.getInstance().signOut();
        clearPreferences();
        TermiusStorage.getInstance().clearAccountCache();
        TermiusStorage.getInstance().clearTeamCache();
        // Explicit broadcast addressed to the widget provider class, sent only after the
        // connection tables above have been emptied.
        Intent intent = new Intent(context, SaListWidgetProvider.class);
        intent.setAction("action_send_connections");
        context.sendBroadcast(intent);
        sl.getSyncProcessor().stop();
        cancelJobs();
        cancelPendingCallbacks();
        resetSubscriptions();
    }

    private static void cancelPendingCallbacks() {
        HostInteractionRepository interactionRepo = HostInteractionRepository.Companion.getInstance();
        // The suspend function is called from Java by passing a hand-made Continuation whose
        // context is the IO dispatcher and whose resumeWith discards the outcome. The call returns
        // as soon as the function first suspends, so the wipe neither waits for completion nor
        // sees any failure.
        interactionRepo.clearInteractions(new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object result) {}
        });
    }

    private static void resetTrialState() {
        // Resets ServiceContainer only. It runs after the table helpers have used the container's
        // adapters, and every later ServiceContainer.getInstance() call comes after this reset.
        ServiceContainer.reset();
    }

    private static void resetSubscriptions() {
        LastConnectionRepository repository = LastConnectionRepository.Companion.getInstance();
        // Clears the last-connection repository with the same fire-and-forget Continuation pattern
        // as cancelPendingCallbacks.
        repository.clearAll(new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object result) {
            }
        });
    }

    private static void clearTrackedSettings() {
        // remove(null) is the unfiltered delete used throughout this class; a non-null argument is
        // a SQL condition, as clearSshKeys shows with "biometric_alias IS NULL", so null empties
        // the whole table.
        ServiceContainer.getInstance().getSettingsDBAdapter().remove(null);
        ServiceContainer.getInstance().getSettingsHistoryDBAdapter().remove(null);
    }

    /**
     * Same teardown as wipeAccount, except that it sets team mode rather than pro mode to false,
     * calls ConfigFlags.reset(true), clears the account holder and resets the analytics instance.
     * It sends no widget broadcast and stops sync last, after the coroutine cleanups have been
     * posted.
     */
    public static void wipeKeepingSettings(Context context) {
        ServiceLocator sl = ServiceLocator.INSTANCE;
        sl.getSessionsInteractor().closeAll();
        TermiusApplication.getApp().resetState();
        sl.getAnalyticsStore().clearAvatars();
        sl.getSecureStore().clear();
        sl.getSyncStatusRepository().reset();
        SessionManager.getInstance().disconnectAllSessions();
        clearCachedTables(context);
        clearSshKeys(context, /* clearOnlySourceTeamSshKeys */ false);
        clearLocalTables();
        clearRemainingTables();
        clearSecondaryCache();
        resetTrialState();
        clearTrackedSettings();
        TermiusStorage.getInstance()
                .setLoggedIn(false)
                .setTeamModeActive(false)
                .setUserEmail(null)
                .setUserName(null)
                .setAuthToken(null)
                .setRefreshToken(null)
                .setDeviceToken(null)
                .setUserId(null)
                .setTeamId(null)
                .setTeamName(null)
                .setPlanName(null);
        ConfigFlags.reset(true);
        TermiusStorage.getInstance().clearSyncState();
        clearSecureStore();
        FirebaseAuth.getInstance().signOut();
        clearPreferences();
        TermiusStorage.getInstance().getAccountHolder().setAccount(null);
        TermiusStorage.getInstance().clearAccountCache();
        TermiusStorage.getInstance().clearTeamCache();
        cancelJobs();
        cancelPendingCallbacks();
        resetSubscriptions();
        AvoAnalytics.getInstance().reset();
        sl.getSyncProcessor().stop();
    }

    /**
     * Matches wipeAccount plus the ConfigFlags reset, account-holder clear and analytics reset. It
     * forwards removeOnlySourceTeamSshKeys to clearSshKeys, so when it is true, keys with a
     * biometric alias survive.
     */
    public static void wipeIfSignedIn(Context context, boolean removeOnlySourceTeamSshKeys) {
        // Proceeds when either an account or an API key is present. For example, with no account
        // but a stored API key the condition is false, so the wipe runs.
        if (!TermiusStorage.getInstance().hasAccount() && TermiusStorage.getInstance().getApiKey() == null) return;
        ServiceLocator sl = ServiceLocator.INSTANCE;
        sl.getSessionsInteractor().closeAll();
        TermiusApplication.getApp().resetState();
        sl.getAnalyticsStore().clearAvatars();
        sl.getSecureStore().clear();
        sl.getSyncStatusRepository().reset();
        SessionManager.getInstance().disconnectAllSessions();
        clearCachedTables(context);
        clearSshKeys(context, removeOnlySourceTeamSshKeys);
        clearLocalTables();
        clearRemainingTables();
        clearSecondaryCache();
        resetTrialState();
        clearTrackedSettings();
        TermiusStorage.getInstance()
                .setLoggedIn(false)
                .setProModeActive(false)
                .setUserEmail(null)
                .setUserName(null)
                .setAuthToken(null)
                .setRefreshToken(null)
                .setDeviceToken(null)
                .setUserId(null)
                .setTeamId(null)
                .setTeamName(null)
                .setPlanName(null);
        ConfigFlags.reset(true);
        TermiusStorage.getInstance().clearSyncState();
        clearSecureStore();
        FirebaseAuth.getInstance().signOut();
        clearPreferences();
        TermiusStorage.getInstance().getAccountHolder().setAccount(null);
        TermiusStorage.getInstance().clearAccountCache();
        TermiusStorage.getInstance().clearTeamCache();
        Intent intent = new Intent(context, SaListWidgetProvider.class);
        intent.setAction("action_send_connections");
        context.sendBroadcast(intent);
        AvoAnalytics.getInstance().reset();
        sl.getSyncProcessor().stop();
        cancelJobs();
        cancelPendingCallbacks();
        resetSubscriptions();
    }

    /**
     * Clears the connection tables and tells the connection lists to refresh.
     *
     * @param context Context to send local broadcasts
     */
    private static void clearCachedTables(Context context) {
        ServiceContainer.getInstance().getHostDBAdapter().remove(null);
        ServiceContainer.getInstance().getGroupDBAdapter().remove(null);
        ServiceContainer.getInstance().getTagDBAdapter().remove(null);
        ServiceContainer.getInstance().getTagHostDBAdapter().remove(null);
        ServiceContainer.getInstance().getSshConfigDBAdapter().remove(null);
        ServiceContainer.getInstance().getTelnetConfigDBAdapter().remove(null);
        ServiceContainer.getInstance().getIdentityDBAdapter().remove(null);
        ServiceContainer.getInstance().getProxyDBAdapter().remove(null);
        ServiceContainer.getInstance().getSnippetDBAdapter().remove(null);
        ServiceContainer.getInstance().getChainHostDBAdapter().remove(null);
        ServiceContainer.getInstance().getPortForwardingDBAdapter().remove(null);
        ServiceContainer.getInstance().getKnownHostDBAdapter().remove(null);
        // Local broadcast, so only receivers registered inside this process get the refresh; it is
        // sent once, after all twelve tables have been emptied.
        Intent refreshAllListsIntent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshAllListsIntent);
    }

    /**
     * If clearOnlySourceTeamSshKeys is:
     * - true: removes keys without a biometric alias and certificates whose key no longer exists
     * - false: removes all ssh keys, ssh certificates and "hw_" entries in the Android Keystore
     *
     * @param context   Context to send local broadcasts
     */
    private static void clearSshKeys(Context context, boolean clearOnlySourceTeamSshKeys) {
        if (clearOnlySourceTeamSshKeys) {
            // The argument is a SQL condition, so only keys with no biometric alias are deleted,
            // and those that have one stay.
            ServiceContainer.getInstance().getSshKeyDBAdapter().remove(String.format("%s IS NULL", "biometric_alias"));
            // Public keys are removed in both branches.
            ServiceContainer.getInstance().getPublicKeyDBAdapter().remove(null);

            // The surviving key ids are read after the delete above, so the set holds only the
            // keys that were kept.
            List<SshKeyDBModel> sshKeys = ServiceContainer.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted();
            Set<Long> sshKeysIds = new HashSet<>();

            for (SshKeyDBModel sshKey : sshKeys) {
                sshKeysIds.add(sshKey.getIdInDatabase());
            }

            List<SshCertificateDBModel> certificates = ServiceContainer.getInstance().getSshCertificateDBAdapter().getItemListWhichNotDeleted();

            // A certificate whose key id is not in the set lost its key above and is removed by
            // its local id. For example, with keys 3 and 7 kept, a certificate with key id 5 is
            // deleted and one with key id 7 stays.
            for (SshCertificateDBModel certificate : certificates) {
                if (!sshKeysIds.contains(certificate.getKeyId())) {
                    ServiceContainer.getInstance().getSshCertificateDBAdapter().removeItemByLocalId(certificate.getIdInDatabase());
                }
            }
        } else {
            // Empties the key, public key and certificate tables outright.
            ServiceContainer.getInstance().getSshKeyDBAdapter().remove(null);
            ServiceContainer.getInstance().getPublicKeyDBAdapter().remove(null);
            ServiceContainer.getInstance().getSshCertificateDBAdapter().remove(null);

            // Also deletes the Android Keystore entries whose alias starts with hw_; entries under
            // any other alias are left in place.
            KeyStore ks = TermiusApplication.getApp().getKeyStore();
            Enumeration<String> aliases;
            // A KeyStoreException, for example from a keystore that has not been loaded, is logged
            // and ends the alias loop. By then the database rows are already gone, and the refresh
            // broadcast below still goes out.
            try {
                aliases = ks.aliases();
                while (aliases.hasMoreElements()) {
                    String element = aliases.nextElement();
                    if (element.startsWith("hw_")) {
                        ks.deleteEntry(element);
                    }
                }
            } catch (KeyStoreException e) {
                ErrorLogger.INSTANCE.logException(e);
            }
        }

        // Sent in both branches, after the keys and certificates have been removed.
        Intent refreshAllListsIntent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshAllListsIntent);
    }

    private static void cancelJobs() {
        // Clears the billing provider with the same fire-and-forget Continuation pattern, so the
        // wipe does not wait for it to finish.
        BillingProvider.Companion.getInstance().clear(new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object result) {
            }
        });
    }

    /**
     * Clears all the confidential information should be present only if signed in.
     */
    private static void clearSecureStore() {
        // Removes credential entries from the key-value store and overwrites the lock entries with
        // disabled values instead of deleting them. ScreenLockState reads two of these same keys
        // and compares them against the identical encoded markers written here.
        KeyValueStorage store = TermiusStorage.getInstance().getKeyValueStorage();
        store.remove("72656D6F74655F7365637265745F6B6579");
        store.remove("72656D6F74655F686D61635F7365637265745F6B6579");
        store.remove("6170695F617574686F72697A6174696F6E");
        store.remove("6170695F757365726E616D65");
        store.remove("6170695F73616C74");
        store.remove("6170695F686D61635F73616C74");
        store.putBytes("70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.pinCodeToText("disabled_pin_code").getBytes(Charsets.UTF_8));
        store.putBytes("70696E5F73637265656E5F6C6F636B5F636F6465", BytesToTextUtil.lockPatternToText("disabled_lock_pattern").getBytes(Charsets.UTF_8));
        // The unlock time is stored as the current wall-clock milliseconds in decimal text; the
        // next entry stores "0".
        store.putBytes("6170705F756E6C6F636B5F74696D65", String.valueOf(System.currentTimeMillis()).getBytes(Charsets.UTF_8));
        store.putBytes("70696E5F636F64655F74696D65", "0".getBytes(Charsets.UTF_8));
        // Both boolean flags are stored as false, salted with their own key name through
        // SaltedFlagUtils, rather than removed.
        store.putBytes("6170705F6C6F636B6564", SaltedFlagUtils.saltFlag(false, "6170705F6C6F636B6564").getBytes(Charsets.UTF_8));
        store.putBytes("7573655F746F7563685F6964", SaltedFlagUtils.saltFlag(false, "7573655F746F7563685F6964").getBytes(Charsets.UTF_8));
        store.remove("6177735F6163636573735F6B6579");
        store.remove("6177735F7365637265745F6B6579");
        store.remove("6177735F73335F6275636B65745F6E616D65");
        store.remove("6177735F73335F726567696F6E5F6E616D65");
        store.remove("66636D5F707573685F746F6B656E");
        // Clears the matching fields on the storage object itself, in addition to the raw entries
        // removed around it.
        TermiusStorage.getInstance()
                .setTeamName(null)
                .setUserId(null)
                .setAuthToken(null)
                .setRefreshToken(null)
                .setSubscriptionId(null)
                .setSubscriptionStatus(null)
                .setSubscriptionProvider(null)
                .setDeviceToken(null)
                .setPlanName(null);
        store.remove("7465616D5F6465766963655F7373685F707269766174655F6B6579");
        store.remove("63656E747269667567655F617574685F746F6B656E");
        store.remove("7465616D5F6D656D626572735F6F6E6C696E655F6361636865");

    }

    /**
     * Removes account, team, subscription, promotion, analytics-count and recent-directory
     * preferences through a single editor. The widget and lock-pattern flags are written as false
     * rather than removed. apply() updates the in-memory preferences at once and writes them to
     * disk in the background.
     */
    private static void clearPreferences() {
        SharedPreferences.Editor editor = TermiusStorage.getInstance().getSharedPreferences().edit();
        editor.
                remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_team_owner")
                .remove("key_is_team_require_two_factor_auth")
                .remove("team_slots_count")
                .remove("has_edit_shared_entities_permission")
                .remove("key_account_has_team_key")
                .remove("Last Synced Time for bulk")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("expired_screen_type")
                .remove("authorized_feature_show_create_team_promo")
                .remove("show_bell")
                .remove("authorized_feature_generate_multi_key_pair")
                .remove("key_pro_shortcuts_promoted_v2.5.5")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .remove("user_profile_user_id")
                .remove("feature_toggle_encryption_schema")
                .remove("team_data_encryption_schema")
                .remove("pin_code_time")
                .remove("key_notifications_cache")
                .remove("key_notifications_forced_action_ids")
                .remove("key_account_has_team")
                .remove("key_account_has_two_factor_auth")
                .remove("use_sync_keys_and_passwords")
                .remove("was_data_shared")
                .remove("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE")
                .remove("key_account_has_personal_subscription")
                .remove("key_team_trial_created_at")
                .remove("key_team_trial_valid_until")
                .remove("last_local_dir_uri")
                .remove("second_last_local_dir_uri")
                .remove("third_last_local_dir_uri")
                .remove("settingsTwoFactorEnabled")
                .remove("team_id")
                .remove("team_owner_id")
                .remove("authorized_feature_show_presence_effect")
                .remove("was_add_to_snippets_hint_presented")
                .remove("isSSO")
                .remove("authorized_feature_show_multikey_promotion")
                .remove("isEnterpriseSSO")
                .remove("isNeedShowQuickImportDailyTip")
                .remove("is_eligible_for_trial_extend")
                .remove("time_of_first_successful_terminal_session")
                .remove("promotions_has_desktop_device")
                .remove("HAS_CUSTOMER_SURVEY_INITIALIZED_KEY")
                .remove("key_last_grace_period_granted_date")
                .remove("key_personal_subscription_provider")
                .remove("key_personal_subscription_status")
                .remove("key_team_subscription_valid_from")
                .remove("key_team_subscription_valid_until")
                .remove("key_team_subscription_provider")
                .remove("key_team_subscription_status")
                .remove("ANALYTICS_HOST_COUNT")
                .remove("ANALYTICS_SNIPPETS_COUNT")
                .remove("ANALYTICS_GROUPS_COUNT")
                .remove("ANALYTICS_SHARED_HOSTS_COUNT")
                .remove("ANALYTICS_SHARED_GROUPS_COUNT")
                .remove("ANALYTICS_SHARED_SNIPPETS_COUNT")
                .remove("ANALYTICS_SHARED_SNIPPET_PACKAGES_COUNT")
                .remove("ANALYTICS_PACKAGES_COUNT")
                .remove("ANALYTICS_SHARED_VAULTS_COUNT")
                .remove("IS_NEED_SHOW_INTRODUCTORY_OFFER_FLOW")
                .remove("promotions_upgrade_to_business_via_vaults")

                .remove("key_bulk_account_access_objects")
                .remove("AUTHORIZED_FEATURE_MULTIPLE_VAULTS")
                .remove("relogin_must_send_enable_sharing_screen_shown")

                .remove("deleted_item_last_id")
                .apply();
    }

    private static void clearSecondaryCache() {
        ServiceContainer.getInstance().getCacheDBAdapter().remove(null);
    }

    /**
     * History and session-log tables are emptied in every wipe variant.
     */
    private static void clearLocalTables() {
        ServiceContainer.getInstance().getHistoryDBAdapter().remove(null);
        ServiceContainer.getInstance().getSessionLogDBAdapter().remove(null);
    }

    /**
     * Snippet packages and environment variables go after clearCachedTables has already removed
     * the snippets.
     */
    private static void clearRemainingTables() {
        ServiceContainer.getInstance().getSnippetPackageDBAdapter().remove(null);
        ServiceContainer.getInstance().getEnvironmentVariableDBAdapter().remove(null);
    }
}
