/*
 * Covers group tree edits against the database reached through ServiceContainer. Groups are posted
 * with parent ids, reloaded, given a new parent object and passed to changeParentGroup, or checked
 * for duplicate titles with checkRepeatInNotDeleted. Each of these operations reports through a
 * callback. Every call therefore goes through awaitMain, which pumps the Robolectric main looper
 * until the callback fires or five seconds pass.
 */
package app.database.sync

import android.os.Looper
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupOpsTest {

    private val container = ServiceContainer.getInstance()
    private val adapter = container.groupDBAdapter

    /**
     * Returns the local id from postItem, which later calls use as the parent id of the next
     * group.
     */
    private fun group(title: String, parent: Long?) = container.groupApiAdapter.postItem(GroupDBModel(title, parent))
    private fun load(id: Long) = adapter.getItemByLocalId(id) as GroupDBModel

    /**
     * The start lambda gets a callback that stores its value. The loop then idles the main looper
     * in 10 ms steps for up to 5_000 ms. If the callback never fires, result stays null and the !!
     * throws, so the test fails instead of hanging.
     */
    private fun <T> awaitMain(start: ((T) -> Unit) -> Unit): T {
        var result: Result<T>? = null
        start { result = Result.success(it) }
        val deadline = System.currentTimeMillis() + 5_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!.getOrThrow()
    }

    @Test
    fun movingAGroupBelowItsOwnDescendantLiftsItsChildrenFirst() {
        val prod = group("prod", null)
        val web = group("web", prod)
        val edge = group("edge", web)
        // Putting prod under edge, its own grandchild, would close the loop prod→web→edge→prod.
        // The checks below expect web to be lifted to the top level, edge to stay under web, and
        // prod to land under edge.
        val moved = load(prod).apply { parentGroupDBModel = load(edge) }

        awaitMain<Unit> { done -> changeParentGroup(adapter, moved) { done(Unit) } }

        assertEquals(edge, moved.parentGroupId)
        assertNull(load(web).parentGroupId)
        assertEquals(web, load(edge).parentGroupId)
    }

    @Test
    fun aGroupNamedAsItsOwnParentKeepsItsParent() {
        val prod = group("prod", null)
        val web = group("web", prod)
        // Here web names itself as parent, and the check expects its old parent prod to survive.
        val moved = load(web).apply { parentGroupDBModel = load(web) }

        awaitMain<Unit> { done -> changeParentGroup(adapter, moved) { done(Unit) } }

        assertEquals(prod, moved.parentGroupId)
    }

    @Test
    fun aSecondGroupWithTheSameTitleUnderTheSameParentIsARepeat() {
        val prod = group("prod", null)
        group("web", prod)
        // The same title under the same parent counts as a repeat. The same title at the top level
        // does not.
        assertEquals(true, awaitMain<Boolean> { checkRepeatInNotDeleted(GroupDBModel("web", prod), it) })
        assertEquals(false, awaitMain<Boolean> { checkRepeatInNotDeleted(GroupDBModel("web", null), it) })
        // A third "web" is posted at the top level and loaded back by id, with done wrapped in
        // GroupCallback.
        assertEquals("web", awaitMain<GroupDBModel?> { done -> adapter.loadGroupById(group("web", null), GroupCallback(done)) }?.title)
    }
}
