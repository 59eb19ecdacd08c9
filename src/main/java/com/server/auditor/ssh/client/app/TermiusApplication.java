package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import account.security.AccountWiper;
import app.di.ServiceContainer;
import app.keystore.KeyValueStorage;
import app.lock.AppLockManager;
import app.sync.keys.BytesToTextUtil;
import core.DatabaseManager;
import services.ActivityTracker;
import timber.log.Timber;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * The application named in the manifest. It holds the one application context the app's
 * singletons (storage, hubs) are built on, and counts started activities to tell whether the app
 * is in the foreground.
 */
public class TermiusApplication extends Application {

    public static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    private static TermiusApplication instance;

    private static int startedActivities;

    private static boolean introductoryOfferEndFlowShowing;

    private KeyStore keyStore;

    private static long lastPausedAt;

    private static boolean tracingEnabled;

    private static long tracingStartedAt;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The device's key store: the stand-in (stubs/keystore) where the platform has none.
        if (java.security.Security.getProvider(KEYSTORE_PROVIDER) == null) {
            java.security.Security.addProvider(new keystore.AndroidKeyStoreProvider());
        }
        TermiusStorage.reset();
        DatabaseManager.init(this);
        ServiceContainer.getInstance();
        startedActivities = 0;
        markLocksOff(true);
        registerActivityLifecycleCallbacks(new ForegroundCounter());
        registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
    }

    /**
     * Writes the markers of a lock that is off (as a wiped account has) for the PIN, the 6-digit
     * PIN and the pattern. A first start has no lock entries, which the app lock reads as a changed
     * lock: then only the entries not written yet are marked.
     */
    public static void markLocksOff(boolean onlyUnset) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        String[][] markers = {
                {"70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.getSha256("disabled_pin_code")},
                {"365F6C656E6774685F70696E5F636F6465", BytesToTextUtil.getSha256("disabled_pin_code_6_length")},
                {"70696E5F73637265656E5F6C6F636B5F636F6465", BytesToTextUtil.getSha1("disabled_lock_pattern")}};
        for (String[] marker : markers) {
            if (!onlyUnset || !storage.contains(marker[0])) {
                storage.put(marker[0], marker[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Signs out and wipes the account's data from this device. */
    public static void clearAppState() {
        AccountWiper.wipeAccount(getInstance());
    }

    public static TermiusApplication getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TermiusApplication is not created yet");
        }
        return instance;
    }

    public static TermiusApplication B() {
        return getInstance();
    }

    public static TermiusApplication getApp() {
        return getInstance();
    }

    public static TermiusApplication getApplication() {
        return getInstance();
    }

    public static TermiusApplication getContext() {
        return getInstance();
    }

    public static TermiusApplication getAppContext() {
        return getInstance();
    }

    public static TermiusApplication getTermiusAppContext() {
        return getInstance();
    }

    /** The Android keystore, loaded on first use. */
    public synchronized KeyStore getKeyStore() {
        if (keyStore == null) {
            try {
                KeyStore store = KeyStore.getInstance(KEYSTORE_PROVIDER);
                store.load(null);
                keyStore = store;
            } catch (KeyStoreException e) {
                throw new IllegalStateException("AndroidKeyStore is not available", e);
            } catch (Exception e) {
                throw new IllegalStateException("AndroidKeyStore cannot be loaded", e);
            }
        }
        return keyStore;
    }

    /**
     * Drops the cached storage and database hubs after the account was wiped; they are built again,
     * on the wiped state, when next asked for.
     */
    public void resetState() {
        TermiusStorage.reset();
        ServiceContainer.reset();
    }

    public static boolean isInForeground() {
        return startedActivities > 0;
    }

    /** Whether the app lock screen is the activity the user sees. */
    public static boolean isLockScreenActive() {
        return ActivityTracker.INSTANCE.getCurrentActivity() instanceof PinScreenActivity;
    }

    /** Notes when the main screen went to the background (elapsed realtime, ms). */
    public static void onActivityPaused() {
        lastPausedAt = SystemClock.elapsedRealtime();
    }

    /** Timing of UI actions to the debug log; off in this build. */
    public static boolean isTracingEnabled() {
        return tracingEnabled;
    }

    public static void startTracing() {
        tracingStartedAt = SystemClock.elapsedRealtime();
    }

    public static void markTracing() {
        Timber.d("tracing mark at %d ms", SystemClock.elapsedRealtime() - tracingStartedAt);
    }

    public static void stopTracing() {
        Timber.d("tracing stopped after %d ms", SystemClock.elapsedRealtime() - tracingStartedAt);
    }

    public static boolean isIntroductoryOfferEndFlowShowing() {
        return introductoryOfferEndFlowShowing;
    }

    public static void setIntroductoryOfferEndFlowShowing(boolean showing) {
        introductoryOfferEndFlowShowing = showing;
    }

    private static final class ForegroundCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        private final AppLockManager appLockManager = new AppLockManager();
        private boolean lockChecked;

        /** Coming to the foreground (or a first start), the app lock decides on its timeout. */
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities == 0 && !(activity instanceof PinScreenActivity)) {
                appLockManager.checkLock(activity);
                lockChecked = true;
            }
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!lockChecked && !(activity instanceof PinScreenActivity)) {
                appLockManager.onAppResumed(activity);
            }
            lockChecked = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            // Leaving the app stamps the time the lock timeout counts from.
            if (startedActivities == 0 && !(activity instanceof PinScreenActivity)) {
                appLockManager.refreshUnlockTime(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
