package com.server.auditor.ssh.client.fragments;

import fq.l_2;

import sp.n0_2;

/**
 * Click handler bound to one row that passes its fixed index to the shared item callback.
 */
final class ItemClickAction implements fq.a_2 {
    final l_2 onItemClick;
    final int index;

    ItemClickAction(l_2 $onItemClick, int $index) {
        this.onItemClick = $onItemClick;
        this.index = $index;
    }

    public final void runAction() {
        // The index is captured at creation; a reordered list needs a new action, which the
        // caching in ItemContent handles on index change.
        this.onItemClick.invoke(this.index);
    }

    @Override
    public Object b() {
        this.runAction();
        return n0_2.a;
    }
}
