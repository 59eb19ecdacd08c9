package app.cache

import app.accounts.VaultModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The vault rows follow the server's list: a known vault keeps its row, a vault gone is dropped. */
@RunWith(RobolectricTestRunner::class)
class VaultRowsTest {

    @Test
    fun aListedVaultKeepsItsRowAndAVaultGoneIsDropped() = runBlocking {
        val vaults = BillingProvider.getInstance()
        vaults.storeVaults(listOf(VaultModel(1, "Personal", 10, "Owner", true), VaultModel(2, "Ops", 20)))
        val personal = vaults.getAllVaults().first { it.remoteId == 1L }
        vaults.storeVaults(listOf(VaultModel(1, "Personal", 10, "Owner", true)))
        assertEquals(listOf(personal), vaults.getAllVaults())
    }
}
