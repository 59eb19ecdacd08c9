/*
 * Renders appButton in a Robolectric activity and inspects its semantics tree. The button must
 * show its label text, invoking its click action must reach the onClick lambda, and rendering with
 * enabled set to false must mark the node as disabled. The show helper rebuilds the whole view for
 * each enabled value.
 */
package app.compose.button

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composer
import compose.mangled.Mangled
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeButtonsTest {

    /**
     * Flattens the semantics tree depth first, with each node listed before its children.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    @Test
    fun appButtonShowsItsContentReportsClicksAndCanBeDisabled() {
        var clicks = 0
        // The label content draws the text "Continue" using the composer it is given.
        val label = object : Function3<Any?, Any?, Any?, Any?> {
            override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? =
                Mangled.TextKt_Text__4IGK_g("Continue", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composer as Composer, 0, 0, 0x1FFFE)
        }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // show sets a fresh ComposeView as the activity's content and idles the main looper so
        // composition finishes. It then returns the first node, in unmerged tree order, that has
        // an OnClick action.
        fun show(enabled: Boolean): SemanticsNode {
            val view = ComposeView(activity).apply {
                setContent {
                    ComposeButtonsKt.appButton({ clicks++ }, null, enabled, null, null, null, null, null, null,
                        label, currentComposer, 0, 0x1FA)
                }
            }
            activity.setContentView(view)
            shadowOf(Looper.getMainLooper()).idle()
            // The ComposeView's first child is cast to ViewRootForTest to reach its semantics
            // owner.
            return (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.all()
                .first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        }

        val button = show(enabled = true)
        // Text is collected from the button node and all its descendants, so the label counts even
        // when it sits on a child node.
        assertEquals(listOf("Continue"), button.all().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text })
        // Running the click action directly should increment clicks exactly once.
        button.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(1, clicks)
        // The enabled button is compared before show(false) replaces the content. Disabled is
        // absent from the enabled node and present on the disabled one.
        assertEquals(listOf(false, true), listOf(button, show(enabled = false)).map { SemanticsProperties.Disabled in it.config })
    }
}
