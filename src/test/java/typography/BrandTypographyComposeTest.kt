/*
 * Renders the brand header style in a Compose view inside a Robolectric activity and checks the
 * style the text is laid out with. The test walks the semantics tree to the text node, asks that
 * node for its layout result, and compares the size, line height, weight, font family and
 * line-height style of the laid-out text.
 */
package typography

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.typography.CircularFonts

@RunWith(RobolectricTestRunner::class)
class BrandTypographyComposeTest {

    /**
     * Lists a node and all its descendants depth first, each parent before its children.
     */
    private fun SemanticsNode.allNodes(): List<SemanticsNode> = listOf(this) + children.flatMap { it.allNodes() }

    @Test
    fun headerStyleBuiltThroughTheMappedConstructorsLaysOutText() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val header = BrandTypographyDefaults.getBrandTypography().header2
        val view = ComposeView(activity).apply { setContent { Text("Vaults", style = header) } }
        activity.setContentView(view)
        // Idling the main looper runs the pending composition and layout, so the semantics tree
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        // The ComposeView's first child is its compose root, which exposes the unmerged semantics
        // tree.
        val root = (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        val textNode = root.allNodes().first { SemanticsProperties.Text in it.config }
        assertEquals("Vaults", textNode.config[SemanticsProperties.Text].joinToString { it.text })

        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action appends the node's current layout to the list; single()
        // then requires exactly one.
        textNode.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        val style = layouts.single().layoutInput.style
        assertEquals(24.sp, style.fontSize)
        assertEquals(36.sp, style.lineHeight)
        assertEquals(FontWeight(900), style.fontWeight)
        assertEquals(CircularFonts.getCircularFontFamily(), style.fontFamily)
        assertEquals(LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None), style.lineHeightStyle)
    }
}
