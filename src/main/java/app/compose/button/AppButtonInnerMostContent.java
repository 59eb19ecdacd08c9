/*
 * Forms the innermost layer of the button content: it calls the caller's content with the button's
 * RowScope once the enclosing text style is in place. AppButtonInnerContent builds one per pass
 * from the content and the scope. rememberComposableLambda calls invoke, which unboxes the flags
 * and forwards them to renderContent.
 */
package app.compose.button;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;

final class AppButtonInnerMostContent implements Function2 {
    /**
     * The caller's content lambda, invoked below with the stored scope, the composer and flags 0.
     */
    final Function3 $content;
    final RowScope $this_Button;

    AppButtonInnerMostContent(Function3 content, RowScope buttonScope) {
        this.$content = content;
        this.$this_Button = buttonScope;
    }

    public final void renderContent(Composer composer, int i) {
        // When the low two bits are 2, meaning nothing changed, and getSkipping() is true, drawing is
        // skipped.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                androidx.compose.runtime.ComposerKt.traceEventStart(1010147225, i, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton.<anonymous>.<anonymous>.<anonymous> (ComposeButton.kt:301)");
            }
            // Passing 0 as flags leaves every slot empty, so content receives no changed
            // information about the scope.
            this.$content.invoke(this.$this_Button, composer, 0);
            if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                androidx.compose.runtime.ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        renderContent((Composer) o, ((Number) o1).intValue());
        return Unit.INSTANCE;
    }

}
