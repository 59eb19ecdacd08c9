package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.security.SecureRandom;

import app.keystore.KeyValueStorage;

/**
 * The one storage object of the app (see AppStorage), built on the application context the first
 * time it is asked for.
 */
public final class TermiusStorage extends AppStorage {

    private static TermiusStorage instance;

    private static boolean themeChanged;

    private static final String KEY_LAST_CONNECTIONS_CHANGED = "last_connections_changed";
    private static final String KEY_INTENT_RESET_REQUIRED = "key_intent_reset_required";
    private static final String KEY_API_UNAUTHORIZED = "key_api_unauthorized";
    private static final String KEY_SESSION_EXPIRED_NOTIFIED = "key_session_expired_notified";
    private static final String KEY_ACCOUNT_FLOW_FINISHED = "key_account_flow_finished";
    private static final String KEY_FIRST_LOGIN = "key_first_login";
    private static final String KEY_NEEDS_INITIAL_SYNC = "key_needs_initial_sync";
    private static final String KEY_PENDING_SYNC = "key_pending_sync";

    /** The last sync outcome the main screen reports ("success", "offline" ...). */
    private final MutableLiveData<String> syncResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncInProgressLiveData = new MutableLiveData<>(false);
    private volatile boolean networkAvailable;

    private TermiusStorage(Context context) {
        super(context);
    }

    public static synchronized TermiusStorage getInstance() {
        if (instance == null) {
            instance = new TermiusStorage(TermiusApplication.getInstance());
        }
        return instance;
    }

    /** Drops the storage object, so the next getInstance() builds one on the current application. */
    static synchronized void reset() {
        instance = null;
    }

    // The account's symmetric crypto keys (see AesEncryptionParams and AesKeys)

    private static final String KEY_ENCRYPTION_KEY = "account_encryption_key";
    private static final String KEY_HMAC_KEY = "account_hmac_key";
    private static final String KEY_IV = "account_iv";
    private static final String KEY_NONCE = "account_nonce";

    /** The stored encryption key; null when none is stored or the secrets storage can't be read. */
    public byte[] getEncryptionKeySyncSafely() {
        return readKeySafely(KEY_ENCRYPTION_KEY);
    }

    /** The stored HMAC key; null when none is stored or the secrets storage can't be read. */
    public byte[] getHMacKeySyncSafely() {
        return readKeySafely(KEY_HMAC_KEY);
    }

    /** Whether the sync server handed out the account's key salts (its crypto spec) with the API key. */
    public boolean hasCryptoSpec() {
        return getSalt() != null && getHmacSalt() != null;
    }

    /** This device's personal public key (Base64); null when it has no key set. */
    public String getUserPublicKey() {
        return getKeyValueRepository().getString(soldezo.KeyValidationRepository.PUBLIC_KEY, null);
    }

    /** This device's personal private key; null when it has no key set. */
    public byte[] getUserPrivateKey() {
        return getPrivateKey();
    }

    /** Whether the account's encryption key is stored on this device. */
    public boolean hasKeys() {
        return getEncryptionKeySyncSafely() != null;
    }

    /** Stores the encryption key; null removes it. */
    public void saveEncryptionKey(byte[] key) {
        writeKey(KEY_ENCRYPTION_KEY, key);
    }

    /** Stores the HMAC key; null removes it. */
    public void saveHmacKey(byte[] key) {
        writeKey(KEY_HMAC_KEY, key);
    }

    /** The Base64 salt of the encryption key: the salt of the signed-in user's API key. */
    public String getSalt() {
        ApiKey apiKey = getApiKey();
        return apiKey == null ? null : apiKey.getSalt();
    }

    /** The Base64 salt of the HMAC key: the HMAC salt of the signed-in user's API key. */
    public String getHmacSalt() {
        ApiKey apiKey = getApiKey();
        return apiKey == null ? null : apiKey.getHmacSalt();
    }

    /** The encryption salt, under the names its callers give it (all Base64, NO_WRAP). */
    public String getEncryptionSaltBase64() {
        return getSalt();
    }

    public String getEncryptionIvBase64() {
        return getSalt();
    }

    public String getEncryptionKeyBase64() {
        return getSalt();
    }

    /** The HMAC salt, under the names its callers give it (all Base64, NO_WRAP). */
    public String getHmacSaltBase64() {
        return getHmacSalt();
    }

    public String getSaltBase64() {
        return getHmacSalt();
    }

    public String getHMacKeyBase64() {
        return getHmacSalt();
    }

    /** The account's Base64 iv, made once (16 random bytes) and kept in the secrets storage. */
    public String getIv() {
        return readOrCreateBase64(KEY_IV, 16);
    }

    /** The account's Base64 nonce, made once (24 random bytes) and kept in the secrets storage. */
    public String getNonce() {
        return readOrCreateBase64(KEY_NONCE, 24);
    }

    /** Whether the account is a Pro account (see isProAccount). */
    public boolean isPro() {
        return isProAccount();
    }

    private byte[] readKeySafely(String key) {
        try {
            KeyValueStorage storage = getKeyValueStorage();
            return storage.contains(key) ? storage.get(key, new byte[0]) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void writeKey(String key, byte[] value) {
        if (value == null) {
            getKeyValueStorage().remove(key);
        } else {
            getKeyValueStorage().put(key, value);
        }
    }


    /**
     * The team's crypto params, selected by the owner's bytes (null: the ones of no team); kept in
     * the secrets storage.
     */
    public TeamCryptoParams cryptoParamsFor(byte[] owner) {
        return new TeamCryptoParams(owner == null ? "" : Base64.encodeToString(owner, Base64.NO_WRAP));
    }

    /** A team's master key, hash and MAC key; each setter stores its value (null removes it). */
    public final class TeamCryptoParams {
        private final String owner;

        TeamCryptoParams(String owner) {
            this.owner = owner;
        }

        public TeamCryptoParams setMasterKey(byte[] key) {
            writeKey("team_master_key_" + owner, key);
            return this;
        }

        public TeamCryptoParams setHash(byte[] hash) {
            writeKey("team_hash_" + owner, hash);
            return this;
        }

        public TeamCryptoParams setMacKey(byte[] key) {
            writeKey("team_mac_key_" + owner, key);
            return this;
        }
    }
    private synchronized String readOrCreateBase64(String key, int size) {
        byte[] value = readKeySafely(key);
        if (value == null) {
            value = new byte[size];
            new SecureRandom().nextBytes(value);
            writeKey(key, value);
        }
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /** Notes that the connection history changed since it was last sent to the server. */
    public void markLastConnectionsChanged() {
        getSharedPreferences().edit().putBoolean(KEY_LAST_CONNECTIONS_CHANGED, true).apply();
    }

    // The account's fields; each setter returns the storage, so a reset can chain them. A null
    // value removes the field.

    private final AccountHolder accountHolder = new AccountHolder();

    public AccountHolder getAccountHolder() {
        return accountHolder;
    }

    /** Signing out drops the sync API key, which is what isLoggedIn() looks at. */
    public TermiusStorage setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            setApiKey(null);
        }
        return this;
    }

    public TermiusStorage setProModeActive(boolean active) {
        getSharedPreferences().edit().putBoolean("key_pro_mode_active", active).apply();
        return this;
    }

    /** The account signed up (or in) on its trial. */
    public TermiusStorage setTrialMode(boolean trialMode) {
        getSharedPreferences().edit().putBoolean("key_trial_mode", trialMode).apply();
        return this;
    }

    public TermiusStorage setTeamModeActive(boolean active) {
        getSharedPreferences().edit().putBoolean("key_team_mode_active", active).apply();
        return this;
    }

    public TermiusStorage setUserEmail(String email) {
        return putField("key_user_email", email);
    }

    public TermiusStorage setUserName(String name) {
        return putField("key_user_name", name);
    }

    public TermiusStorage setAuthToken(String token) {
        return putField("key_auth_token", token);
    }

    public TermiusStorage setRefreshToken(String token) {
        return putField("key_refresh_token", token);
    }

    public TermiusStorage setDeviceToken(String token) {
        return putField("key_device_token", token);
    }

    public TermiusStorage setUserId(String userId) {
        return putField("key_user_id", userId);
    }

    public String getTeamId() {
        return getSharedPreferences().getString("key_team_id", null);
    }

    public TermiusStorage setTeamId(String teamId) {
        return putField("key_team_id", teamId);
    }

    public TermiusStorage setTeamName(String teamName) {
        return putField(KEY_TEAM_NAME, teamName);
    }

    /** The plan's name, as setPlanType stores it. */
    public TermiusStorage setPlanName(String planName) {
        return putField(KEY_PLAN_TYPE, planName);
    }

    public TermiusStorage setSubscriptionId(String subscriptionId) {
        return putField("key_subscription_id", subscriptionId);
    }

    public TermiusStorage setSubscriptionStatus(String status) {
        return putField("key_subscription_status", status);
    }

    public TermiusStorage setSubscriptionProvider(String provider) {
        return putField("key_subscription_provider", provider);
    }

    // After a password change

    /** Drops the encryption and HMAC keys derived from the old password. */
    public void clearCachedCredentials() {
        saveEncryptionKey(null);
        saveHmacKey(null);
    }

    public void setPasswordChanged(boolean changed) {
        getSharedPreferences().edit().putBoolean("key_password_changed", changed).apply();
    }

    /** The password waiting to be used (kept in the secrets storage); null removes it. */
    public void setPendingPassword(String password) {
        writeKey("key_pending_password", password == null ? null : password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private TermiusStorage putField(String key, String value) {
        if (value == null) {
            getSharedPreferences().edit().remove(key).apply();
        } else {
            getSharedPreferences().edit().putString(key, value).apply();
        }
        return this;
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    public MutableLiveData<String> getSyncResultLiveData() {
        return syncResultLiveData;
    }

    public MutableLiveData<Boolean> getSyncInProgressLiveData() {
        return syncInProgressLiveData;
    }

    /** Team vaults come with a team plan. */
    public boolean isTalmeLioAvailable() {
        return hasTeamAccess();
    }

    /** Vaults to move items into exist only with team vaults. */
    public boolean isVaultsEnabled() {
        return hasTeamAccess();
    }

    private static final String KEY_MULTIKEY_ENABLED = "authorized_feature_generate_multi_key_pair";
    private static final String KEY_NEW_CRYPTO_MIGRATED = "key_new_crypto_migrated";

    /** Signed in (see isLoggedIn). */
    public boolean isAuthenticated() {
        return isLoggedIn();
    }

    /** Multikey (a key per vault) is on when the account's authorized features include it. */
    public boolean isMultikeyEnabled() {
        return getSharedPreferences().getBoolean(KEY_MULTIKEY_ENABLED, false);
    }

    /** The new account encryption is a feature behind the "new_crypto" flag. */
    public boolean isNewCryptoEnabled() {
        io.split.android.client.SplitClient client = app.di.SplitClientManager.INSTANCE.getSplitClient();
        return client != null && "on".equals(client.getTreatment("new_crypto", null));
    }

    /** The account's data was moved to the new encryption (set by the new crypto screen). */
    public boolean isNewCryptoMigrated() {
        return getSharedPreferences().getBoolean(KEY_NEW_CRYPTO_MIGRATED, false);
    }

    public void setNewCryptoMigrated(boolean migrated) {
        getSharedPreferences().edit().putBoolean(KEY_NEW_CRYPTO_MIGRATED, migrated).apply();
    }

    /** Security tokens go through ObtainSecurityTokenInteractor once the account is on the new encryption. */
    public boolean isObtainSecurityTokenEnabled() {
        return isNewCryptoMigrated();
    }

    /** Whether the device has a network connection, as the connectivity receiver last reported. */
    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    /** The main screen drops its launch intent once when this flag is set. */
    public boolean isIntentResetRequired() {
        return getSharedPreferences().getBoolean(KEY_INTENT_RESET_REQUIRED, false);
    }

    public void clearIntentResetRequired() {
        getSharedPreferences().edit().remove(KEY_INTENT_RESET_REQUIRED).apply();
    }

    /** The sync server refused the stored API key; the master password is asked for again. */
    public boolean isApiUnauthorized() {
        return getSharedPreferences().getBoolean(KEY_API_UNAUTHORIZED, false);
    }

    public boolean isSessionExpiredNotified() {
        return getSharedPreferences().getBoolean(KEY_SESSION_EXPIRED_NOTIFIED, false);
    }

    public void notifySessionExpired() {
        getSharedPreferences().edit().putBoolean(KEY_SESSION_EXPIRED_NOTIFIED, true).apply();
    }

    /** Whether the user went through the account setup flow to its end. */
    public boolean isAccountFlowFinished() {
        return getSharedPreferences().getBoolean(KEY_ACCOUNT_FLOW_FINISHED, false);
    }

    /** Whether the last sign-in was this device's first, so the first full sync is still to run. */
    public boolean isFirstLogin() {
        return getSharedPreferences().getBoolean(KEY_FIRST_LOGIN, false);
    }

    public void setFirstLogin(boolean firstLogin) {
        getSharedPreferences().edit().putBoolean(KEY_FIRST_LOGIN, firstLogin).apply();
    }

    /** Whether a profile and bulk sync is still to be started after sign-in. */
    public boolean getNeedsInitialSync() {
        return getSharedPreferences().getBoolean(KEY_NEEDS_INITIAL_SYNC, false);
    }

    public void setNeedsInitialSync(boolean needsInitialSync) {
        getSharedPreferences().edit().putBoolean(KEY_NEEDS_INITIAL_SYNC, needsInitialSync).apply();
    }

    /** The key of a sync scheduled for later; null when none is pending. */
    public String getPendingSyncKey() {
        return getSharedPreferences().getString(KEY_PENDING_SYNC, null);
    }

    public void setPendingSyncKey(String key) {
        getSharedPreferences().edit().putString(KEY_PENDING_SYNC, key).apply();
    }

    private int lastErrorCode;

    /** The result code of the last sync call that failed; 0 while none has. */
    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public void setLastErrorCode(int code) {
        lastErrorCode = code;
    }

    /** Whether a sync is running, as the screens follow it through getSyncInProgressLiveData(). */
    public boolean isSyncing() {
        return Boolean.TRUE.equals(syncInProgressLiveData.getValue());
    }

    public void setSyncing(boolean syncing) {
        syncInProgressLiveData.postValue(syncing);
    }

    private SyncCallbackResultReceiver syncCallback;

    /** The receiver of the running sync's results, held while a screen waits for them; null for none. */
    public SyncCallbackResultReceiver getSyncCallback() {
        return syncCallback;
    }

    public void setSyncCallback(SyncCallbackResultReceiver callback) {
        syncCallback = callback;
    }
}
