/*
 * Binds an item-click callback to one fixed index so it can be handed over as a no-argument
 * action.
 */
package com.server.auditor.ssh.client.fragments;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

final class ItemClickAction implements kotlin.jvm.functions.Function0 {
    final Function1 onItemClick;
    final int index;

    ItemClickAction(Function1 $onItemClick, int $index) {
        this.onItemClick = $onItemClick;
        this.index = $index;
    }

    public final void runAction() {
        // The stored index is boxed and passed as the callback's only argument.
        this.onItemClick.invoke(this.index);
    }

    @Override
    public Object invoke() {
        this.runAction();
        return Unit.INSTANCE;
    }
}
