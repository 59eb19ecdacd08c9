/*
 * Unit tests for AppLockManager.checkLock, BiometricUnlockAvailability and
 * AppLockKeyStoreSetup.selectStorage. They set state by writing raw keys with hashed or salted
 * values into the shared key-value storage. A checkLock call is judged by whether it queued a
 * PinScreenActivity intent on the application and by what it left in the locked flag.
 */
package app.lock

import androidx.biometric.BiometricManager
import app.di.KeyValueRepository
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class AppLockManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val storage = TermiusStorage.getInstance().keyValueStorage
    private val locked = "6170705F6C6F636B6564"

    /**
     * Stores the text's UTF-8 bytes, the encoding Kotlin's toByteArray uses by default.
     */
    private fun put(key: String, text: String) = storage.put(key, text.toByteArray())

    /** The markers a wiped account leaves: no PIN, no 6-digit PIN, no pattern. */
    private fun disableLocks() {
        put("70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.getSha256("disabled_pin_code"))
        put("365F6C656E6774685F70696E5F636F6465", BytesToTextUtil.getSha256("disabled_pin_code_6_length"))
        put("70696E5F73637265656E5F6C6F636B5F636F6465", BytesToTextUtil.getSha1("disabled_lock_pattern"))
    }

    /**
     * Default false here, unlike AppLockJobsTest, so an unmatched value counts as unlocked.
     */
    private fun isLockedFlag() = SaltedFlagUtils.matchesSaltedFlag(String(storage.get(locked, ByteArray(0))), locked, false)

    @Test
    fun pinScreenOpensWhileAPinIsSetAndNotWithoutOne() {
        disableLocks()
        // With only the disabled markers stored, checkLock starts nothing and leaves the flag
        // unlocked.
        AppLockManager().checkLock(app)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(isLockedFlag())

        // A PIN hash together with a locked flag makes checkLock start the PIN screen in enter
        // mode and keep the flag set.
        put("70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.getSha256("1234"))
        put(locked, SaltedFlagUtils.saltFlag(true, locked))
        AppLockManager().checkLock(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PinScreenActivity::class.java.name, started.component?.className)
        assertEquals("pin_screen_action_enter", started.action)
        assertTrue(isLockedFlag())
    }

    @Test
    fun timeoutWithinItsMinutesKeepsTheAppOpenAndTimeout31OnlyStampsTheState() {
        put("70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.getSha256("1234"))
        // Timeout setting "5" with an unlock time of just now: the app counts as inside its window
        // and nothing is started.
        put("70696E5F636F64655F74696D65", "5")
        put(locked, SaltedFlagUtils.saltFlag(false, locked))
        put("6170705F756E6C6F636B5F74696D65", System.currentTimeMillis().toString())
        AppLockManager().checkLock(app)
        assertNull(shadowOf(app).nextStartedActivity)

        put(locked, SaltedFlagUtils.saltFlag(true, locked))
        // With the setting "31", no screen is started even though the flag was locked, and the
        // flag is rewritten as unlocked.
        put("70696E5F636F64655F74696D65", "31")
        AppLockManager().checkLock(app)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(isLockedFlag())
    }

    @Test
    fun biometricUnlockNeedsPermissionHardwareAndTheSetting() {
        // The 35 passed to BiometricPermissions is the same number the storage test below uses.
        val availability = BiometricUnlockAvailability(BiometricPermissions(35), TouchIdPreference(storage), BiometricManager.from(app))
        shadowOf(app).grantPermissions("android.permission.USE_BIOMETRIC")
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java))
            .setCanAuthenticate(true)
        // Permission and hardware are both present, but with the preference unset, biometric
        // unlock is still unavailable.
        assertFalse(availability.isAvailable)

        put("7573655F746F7563685F6964", SaltedFlagUtils.saltFlag(true, "7573655F746F7563685F6964"))
        // Setting the salted preference makes it available, and withdrawing the permission takes
        // it away again.
        assertTrue(availability.isAvailable)
        shadowOf(app).denyPermissions("android.permission.USE_BIOMETRIC")
        assertFalse(availability.isAvailable)
    }

    @Test
    fun withoutAKeystoreOnlyAnEmptyStoreFallsBackToPlainStorage() {
        val fresh = KeyValueRepository(app, "lock_store_test")
        // With no keystore and an empty repository, selectStorage returns a working plain store.
        // The secret written to it appears in none of the repository's values as text.
        val plain = AppLockKeyStoreSetup().selectStorage(null, fresh, 35)
        plain.put("k", "secret".toByteArray())
        assertEquals("secret", String(plain.get("k", ByteArray(0))))
        assertFalse(fresh.all.values.any { "secret" in it.toString() })

        // Once the repository holds that storage marker, a keystore-less selection throws instead
        // of falling back.
        fresh.edit().putInt("applock_storage_api_int", 35).commit()
        assertThrows(Exception::class.java) { AppLockKeyStoreSetup().selectStorage(null, fresh, 35) }
    }
}
