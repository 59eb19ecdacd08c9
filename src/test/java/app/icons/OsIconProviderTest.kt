/*
 * Checks OsIconProvider's mapping from an OS type to the stored value and back to an icon type,
 * and its fallback to UNKNOWN.
 */
package app.icons

import org.junit.Assert.assertEquals
import org.junit.Test
import x7.OSType

class OsIconProviderTest {

    @Test
    fun reportedOsIsStoredAndMapsBackToItsIcon() {
        // getOsType turns the reported OSType into the stored value, and forOsModel maps that
        // value back.
        val stored = OsIconProvider.getOsType(OSType.FreeBSD)
        assertEquals(OsIconProvider.OsModelType.FREEBSD, OsIconProvider.forOsModel(stored))
        assertEquals(OsIconProvider.OsModelType.WINDOWS, OsIconProvider.fromOsType("Windows"))
    }

    @Test
    fun unreportedOrUnknownOsGetsTheGenericIcon() {
        assertEquals(OsIconProvider.OsModelType.UNKNOWN, OsIconProvider.forOsModel(null))
        assertEquals(OsIconProvider.OsModelType.UNKNOWN,
            OsIconProvider.forOsModel(OsIconProvider.getOsType(OSType.Unknown)))
        // A string no mapping knows falls back to UNKNOWN, the same as null.
        assertEquals(OsIconProvider.OsModelType.UNKNOWN, OsIconProvider.forOsModel("plan9"))
    }
}
