/*
 * Wraps the caller's button content so that it renders with the button1 style from the brand
 * typography as the current text style. When the button row renders this object, it sets that
 * style and then runs an AppButtonInnerMostContent, which calls the caller's content with the same
 * RowScope. appButton builds one of these around its content argument and hands it to
 * rememberComposableLambda under key 1020161066, the key also used for tracing here. invoke only
 * unboxes its three arguments and forwards them to renderButtonContent.
 */
package app.compose.button;

import typography.BrandTypographyDefaults;

import androidx.compose.material3.TextKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;

final class AppButtonInnerContent implements Function3 {

    /**
     * The caller's content, passed unchanged into each AppButtonInnerMostContent built in
     * renderButtonContent.
     */
    final Function3 content;


    AppButtonInnerContent(Function3 content) {
        this.content = content;
    }


    public final void renderButtonContent(RowScope buttonScope, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
        // When the caller left the scope's slot (bits 1-2) empty, the composer compares the scope
        // with its last value and marks 4 if it differs or 2 if it is the same.
        if ((i & 6) == 0) {
            i |= composer.changed(buttonScope) ? 4 : 2;
        }
        // Skips only when bit 0 is clear and bits 1 and 4 are both set. For example, a caller
        // passing 16 with an equal scope gives 18, which skips; an unequal scope gives 20, which
        // draws again.
        if ((i & 0x13) == 18 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1020161066, i, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton.<anonymous>.<anonymous> (ComposeButton.kt:298)");
            }
            // A new inner lambda is built on each pass with the current content and buttonScope
            // and handed to rememberComposableLambda under key 1010147225. That lambda runs inside
            // the provided text style, so the content picks up the button typography.
            TextKt.ProvideTextStyle(BrandTypographyDefaults.getBrandTypography().getButton1(), (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(1010147225, true, new AppButtonInnerMostContent(this.content, buttonScope), composer, 54), composer, 54);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2) {
        // The Compose runtime calls this with (RowScope, Composer, boxed int flags); the result is
        // always Unit.
        renderButtonContent((RowScope) o, (Composer) o1, ((Number) o2).intValue());
        return Unit.INSTANCE;
    }

}
