package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;

import android.os.Build;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.di.KeyValueRepository;
import app.keystore.KeyValueStorage;
import app.lock.AppLockKeyStoreSetup;
import soldezo.KeyValidationRepository;

/**
 * The app's settings and account state, kept in two preference files: the main one (account,
 * plan, sync state; cleared when the account is wiped) and the insensitive one (plain settings).
 *
 * The plan answers below are worked out from the account details that AccountSettingsStore saves
 * after the server reports them; with no account stored, every paid-plan answer is false.
 */
public class AppStorage {

    static final String MAIN_PREFERENCES = "termius_storage";
    static final String INSENSITIVE_PREFERENCES = "termius_storage_insensitive";
    static final String SECURE_PREFERENCES = "termius_storage_secure";

    static final String KEY_API_USERNAME = "sync_api_username";
    static final String KEY_API_TOKEN = "sync_api_token";
    static final String KEY_API_SALT = "sync_api_salt";
    static final String KEY_API_HMAC_SALT = "sync_api_hmac_salt";

    static final String KEY_ACCOUNT_USER_TYPE = "key_account_user_type";
    static final String KEY_PLAN_TYPE = "key_account_plan_type";
    static final String KEY_ACCOUNT_FULL_NAME = "key_account_full_name";
    static final String TEAM_TRIAL_PLAN = "Team Trial";
    static final String KEY_IS_TEAM_OWNER = "key_is_team_owner";
    static final String KEY_SYNC_MODE = "key_sync_mode";
    static final String KEY_BOOLEAN_FLAG = "key_account_boolean_flag";
    static final String KEY_LOGIN_FLAG = "key_login_flag";
    static final String KEY_LOGIN_SKIPPED = "key_login_skipped";
    static final String KEY_SCREENSHOT_PROTECTION = "screenshot_protection";
    static final String KEY_APP_THEME = "key_app_theme";
    static final String KEY_KEY_PROMPT = "key_prompt_enabled";
    static final String KEY_QA_DEBUG = "qa_debug_enabled";
    static final String KEY_USER_ID = "key_account_user_id";
    static final String KEY_TEAM_NAME = "key_account_team_name";
    static final String KEY_HISTORY_COUNT = "history_count";


    /** Sync modes as setSyncMode takes them. */
    public static final int SYNC_MODE_OFF = 0;
    public static final int SYNC_MODE_ON = 1;
    public static final int SYNC_MODE_OFFLINE = 2;

    private static final String EXPIRED_SUFFIX = " expired";

    private final KeyValueRepository keyValueRepository;
    private final KeyValueRepository insensitiveKeyValueRepository;
    private final KeyValueRepository secureKeyValueRepository;
    private KeyValueStorage keyValueStorage;

    AppStorage(Context context) {
        this.keyValueRepository = new KeyValueRepository(context, MAIN_PREFERENCES);
        this.insensitiveKeyValueRepository = new KeyValueRepository(context, INSENSITIVE_PREFERENCES);
        this.secureKeyValueRepository = new KeyValueRepository(context, SECURE_PREFERENCES);
    }

    public static TermiusStorage getInstance() {
        return TermiusStorage.getInstance();
    }

    public SharedPreferences getSharedPreferences() {
        return keyValueRepository.sharedPreferences();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences();
    }

    public SharedPreferences sharedPreferences() {
        return getSharedPreferences();
    }

    public KeyValueRepository getKeyValueRepository() {
        return keyValueRepository;
    }

    public KeyValueRepository getInsensitiveKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    /**
     * The secrets storage: values encrypted with a key of the Android keystore, or plain where the
     * keystore was not there when the storage was first set up (AppLockKeyStoreSetup).
     */
    public synchronized KeyValueStorage getKeyValueStorage() {
        if (keyValueStorage == null) {
            keyValueStorage = new AppLockKeyStoreSetup().selectStorage(
                    androidKeyStoreOrNull(), secureKeyValueRepository, Build.VERSION.SDK_INT);
        }
        return keyValueStorage;
    }

    public KeyValueStorage getSecureStorage() {
        return getKeyValueStorage();
    }

    private static KeyStore androidKeyStoreOrNull() {
        try {
            return TermiusApplication.getInstance().getKeyStore();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    // Sync API credentials

    /** The signed-in user's sync API key, or null when nobody is signed in. */
    public ApiKey getApiKey() {
        String username = readSecret(KEY_API_USERNAME);
        String token = readSecret(KEY_API_TOKEN);
        if (username == null || token == null) {
            return null;
        }
        return new ApiKey(username, token, readSecret(KEY_API_SALT), readSecret(KEY_API_HMAC_SALT));
    }

    /** Stores the API key of a signed-in user; null signs the user out of the sync API. */
    public void setApiKey(ApiKey apiKey) {
        writeSecret(KEY_API_USERNAME, apiKey == null ? null : apiKey.getUsername());
        writeSecret(KEY_API_TOKEN, apiKey == null ? null : apiKey.getToken());
        writeSecret(KEY_API_SALT, apiKey == null ? null : apiKey.getSalt());
        writeSecret(KEY_API_HMAC_SALT, apiKey == null ? null : apiKey.getHmacSalt());
    }

    /** Whether a user is signed in, updated when the sync API key is stored or removed. */
    public LiveData<Boolean> getLoginLiveData() {
        return new PreferenceLiveData<>(secureKeyValueRepository.sharedPreferences(), this::isLoggedIn);
    }

    /**
     * The account state the drawer follows: whether the account is on a Pro plan, updated when the
     * sign-in or the stored plan changes (a trial started by a sync shows the Pro pages).
     */
    public LiveData<Boolean> getAccountStateLiveData() {
        MediatorLiveData<Boolean> state = new MediatorLiveData<>();
        Observer<Boolean> update = ignored -> {
            boolean current = isProAccount();
            if (state.getValue() == null || state.getValue() != current) {
                state.setValue(current);
            }
        };
        state.addSource(getLoginLiveData(), update);
        state.addSource(new PreferenceLiveData<>(getSharedPreferences(), this::isProAccount), update);
        return state;
    }

    private String readSecret(String key) {
        KeyValueStorage storage = getKeyValueStorage();
        if (!storage.contains(key)) {
            return null;
        }
        return new String(storage.get(key, new byte[0]), StandardCharsets.UTF_8);
    }

    private void writeSecret(String key, String value) {
        if (value == null) {
            getKeyValueStorage().remove(key);
        } else {
            getKeyValueStorage().put(key, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    // Account and plan

    /** The stored user type, "" when no account is stored. */
    public String getAccountUserType() {
        String type = getSharedPreferences().getString(KEY_ACCOUNT_USER_TYPE, "");
        return type == null ? "" : type;
    }

    public boolean hasStoredAccount() {
        return !getAccountUserType().isEmpty();
    }

    public boolean hasAccount() {
        return hasStoredAccount();
    }

    /** Signed in: the sync API key of the user is stored. */
    public boolean isLoggedIn() {
        return getApiKey() != null;
    }

    public String getPlanName() {
        return getSharedPreferences().getString(KEY_PLAN_TYPE, null);
    }

    /** The account holder's full name as stored with the account details, or null. */
    public byte[] getNameBytes() {
        String name = getSharedPreferences().getString(KEY_ACCOUNT_FULL_NAME, null);
        return name == null ? null : name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The signed-in user's id as the server numbers users, or null when none is stored. */
    public Integer getUserId() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.contains(KEY_USER_ID) ? preferences.getInt(KEY_USER_ID, 0) : null;
    }

    /** The name of the user's team as stored with the account details, or null. */
    public byte[] getTeamNameBytes() {
        String name = getSharedPreferences().getString(KEY_TEAM_NAME, null);
        return name == null ? null : name.getBytes(StandardCharsets.UTF_8);
    }

    /** The plan is a team trial (its plan name says so, as "Team Trial" or "Premium Team Trial"). */
    public boolean isTeamTrial() {
        String planName = getPlanName();
        return planName != null && planName.contains(TEAM_TRIAL_PLAN);
    }

    public void setPlanType(String planType) {
        getSharedPreferences().edit().putString(KEY_PLAN_TYPE, planType).apply();
    }

    public void setBooleanFlag(boolean flag) {
        getSharedPreferences().edit().putBoolean(KEY_BOOLEAN_FLAG, flag).apply();
    }

    /** Marks that the user signed in from the premium features screen (its login result 3). */
    public void setLoginFlag(boolean flag) {
        getSharedPreferences().edit().putBoolean(KEY_LOGIN_FLAG, flag).apply();
    }

    /** The user chose to go on without signing in. */
    public void setLoginSkipped(boolean skipped) {
        getSharedPreferences().edit().putBoolean(KEY_LOGIN_SKIPPED, skipped).apply();
    }

    /** A paid plan, trial or team plan that is in force: the premium features are open. */
    public boolean hasActiveSubscription() {
        return isPremium();
    }

    /** The stored plan ended and was not renewed. */
    public boolean isExpired() {
        return getAccountUserType().toLowerCase(java.util.Locale.ROOT).endsWith(EXPIRED_SUFFIX);
    }

    /** A signed-in account on a paid plan, a trial or an education plan that has not expired. */
    public boolean isPremium() {
        String type = getAccountUserType();
        return isLoggedIn() && !type.isEmpty() && !"Free".equals(type) && !isExpired();
    }

    /** A personal Pro plan (paid, trial or education) that has not expired. */
    public boolean isProUser() {
        if (!isLoggedIn() || isExpired()) {
            return false;
        }
        String type = getAccountUserType();
        return "Premium".equals(type) || "Trial".equals(type)
                || "GitHub student".equals(type) || "GitHub teacher".equals(type);
    }

    public boolean hasTeamAccess() {
        if (!isLoggedIn() || isExpired()) {
            return false;
        }
        String type = getAccountUserType();
        return "Team owner".equals(type) || "Team member".equals(type);
    }

    public boolean hasProAccess() {
        return isPremium();
    }

    public boolean hasProFeatures() {
        return isPremium();
    }

    /** The history screen lists every stored connection on a Pro plan, the latest ones otherwise. */
    public boolean useFullConnectionHistory() {
        return hasProFeatures();
    }

    public boolean isProAccount() {
        return isPremium();
    }

    public boolean isProModeActive() {
        return isPremium();
    }

    public boolean hasPaidPlan() {
        return isPremium();
    }

    public boolean hasSubscription() {
        return isPremium();
    }

    public boolean isFreePlan() {
        return !isPremium();
    }

    public boolean isPersonalMode() {
        return !hasTeamAccess();
    }

    public boolean isTeamOwner() {
        return getSharedPreferences().getBoolean(KEY_IS_TEAM_OWNER, false);
    }

    /** The team owner flag, as the team screen names it. */
    public boolean isTeamOwnerUser() {
        return isTeamOwner();
    }

    /** An owner or member of a team whose plan has not expired. */
    public boolean isTeamMember() {
        return hasTeamAccess();
    }

    // Team keys

    /** Team vault keys matter only to an owner or member of a team whose plan has not expired. */
    public boolean isTeamKeyEnabled() {
        return hasTeamAccess();
    }

    /** This device's personal private key, kept in the secure storage; null when there is none. */
    public byte[] getPrivateKey() {
        byte[] key = getSecureStorage().getBytes(KeyValidationRepository.PRIVATE_KEY, new byte[0]);
        return key.length == 0 ? null : key;
    }

    /** The owner's vault keys are encrypted for its own key pair, a member's by the owner's key. */
    public boolean isKeyPairEncryption() {
        return isTeamOwner();
    }

    /** The plan is a team trial that has ended. */
    public boolean isTeamTrialFinished() {
        return isTeamTrial() && isExpired();
    }

    /** Forgets the signed-in account: its API key, user type, plan, period and access objects. */
    public void clearAccountCache() {
        setApiKey(null);
        getSharedPreferences().edit()
                .remove(KEY_ACCOUNT_USER_TYPE)
                .remove(KEY_PLAN_TYPE)
                .remove(KEY_ACCOUNT_FULL_NAME)
                .remove(KEY_BOOLEAN_FLAG)
                .remove("key_account_now")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("key_bulk_account_access_objects")
                .remove("key_account_has_personal_subscription")
                .apply();
    }

    /** Forgets the account's team. */
    public void clearTeamCache() {
        getSharedPreferences().edit().remove(KEY_IS_TEAM_OWNER).apply();
    }

    /** Turns sync off; the next sign-in chooses the mode again. */
    public void clearSyncState() {
        getSharedPreferences().edit().remove(KEY_SYNC_MODE).apply();
    }

    // Sync

    public void setSyncMode(int mode) {
        getSharedPreferences().edit().putInt(KEY_SYNC_MODE, mode).apply();
    }

    public void setSyncEnabled(boolean enabled) {
        setSyncMode(enabled ? SYNC_MODE_ON : SYNC_MODE_OFF);
    }

    public int getSyncMode() {
        return getSharedPreferences().getInt(KEY_SYNC_MODE, SYNC_MODE_OFF);
    }

    public boolean isOfflineMode() {
        return getSyncMode() == SYNC_MODE_OFFLINE;
    }

    /** Sync runs for a signed-in account that turned it on. */
    public boolean isSyncEnabled() {
        return isLoggedIn() && getSyncMode() == SYNC_MODE_ON;
    }

    public boolean isSyncAvailable() {
        return isLoggedIn() && !isOfflineMode();
    }

    // Settings

    public boolean isScreenshotProtectionEnabled() {
        return insensitiveKeyValueRepository.getBoolean(KEY_SCREENSHOT_PROTECTION, false);
    }

    public boolean isScreenSecurityEnabled() {
        return isScreenshotProtectionEnabled();
    }

    public boolean isSecureScreenEnabled() {
        return isScreenshotProtectionEnabled();
    }

    /** Whether new items ask which vault (key) they go to; on unless the user turned it off. */
    public boolean isKeyPromptEnabled() {
        return insensitiveKeyValueRepository.getBoolean(KEY_KEY_PROMPT, true);
    }

    /** Whether the terminal keyboard shows the QA debug keys (a developer setting). */
    public boolean isQaDebugEnabled() {
        return insensitiveKeyValueRepository.getBoolean(KEY_QA_DEBUG, false);
    }

    public int getAppTheme() {
        return insensitiveKeyValueRepository.getInt(KEY_APP_THEME, 0);
    }

    public void setAppTheme(int theme) {
        insensitiveKeyValueRepository.edit().putInt(KEY_APP_THEME, theme).apply();
    }

    public int getThemeMode() {
        return getAppTheme();
    }

    /** How many history entries the history screen last listed. */
    public void setHistoryCount(int count) {
        insensitiveKeyValueRepository.edit().putInt(KEY_HISTORY_COUNT, count).apply();
    }

    /** Whether sync is on (see isSyncEnabled), told again whenever the stored account or mode changes. */
    public LiveData<Boolean> getSyncStatus() {
        return new PreferenceLiveData<>(keyValueRepository.sharedPreferences(), this::isSyncEnabled);
    }

    /** The crypto object of the biometric prompt being shown; kept in memory only. */
    private static androidx.biometric.BiometricPrompt.CryptoObject cryptoObject;

    public androidx.biometric.BiometricPrompt.CryptoObject getCryptoObject() {
        return cryptoObject;
    }

    public void setCryptoObject(androidx.biometric.BiometricPrompt.CryptoObject value) {
        cryptoObject = value;
    }
}
