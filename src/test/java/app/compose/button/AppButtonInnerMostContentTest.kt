/*
 * Composes AppButtonInnerMostContent inside a Row in a Robolectric activity, and checks how it
 * calls the content function. The content must be called exactly once, with the Row's own scope,
 * the active composer and the changed value passed in.
 */
package app.compose.button

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppButtonInnerMostContentTest {

    @Test
    fun buttonContentIsCalledWithTheButtonScopeAndComposer() {
        val calls = mutableListOf<List<Any?>>()
        // The content function records each call's three arguments and does nothing else.
        val content = object : Function3<Any?, Any?, Any?, Any?> {
            override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = calls.add(listOf(scope, composer, changed))
        }
        var rowScope: RowScope? = null
        var composer: Composer? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(ComposeView(activity).apply {
            setContent {
                Row {
                    // The Row's scope and the current composer are captured here so they can be
                    // compared by identity after composition.
                    rowScope = this
                    composer = currentComposer
                    // The wrapper is invoked with the current composer and a changed value of 0.
                    AppButtonInnerMostContent(content, this).invoke(currentComposer, 0)
                }
            }
        })
        // Idling the main looper lets the pending composition run before the assertions read
        // calls.
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails if the content was called zero times or more than once.
        val (scope, passedComposer, changed) = calls.single()
        assertSame(rowScope, scope)
        assertSame(composer, passedComposer)
        // assertSame works on the boxed 0 because small Integer values are cached, so the same
        // boxed instance is compared.
        assertSame(0, changed)
    }
}
