package com.server.auditor.ssh.client.fragments;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The root content of the entities-to-share screen's ComposeView, inside the app theme: the
 * screen's state and the view model's events (SetupTalmeLioEntitiesToShareRootKt).
 */
final class ComposeRootContent implements Function2 {
    final SetupTalmeLioEntitiesToShareScreen screen;

    ComposeRootContent(SetupTalmeLioEntitiesToShareScreen screen) {
        this.screen = screen;
    }

    public final void content(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        SetupTalmeLioEntitiesToShareRootKt.SetupTalmeLioEntitiesToShareRoot(screen, composer, 0);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        content((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
