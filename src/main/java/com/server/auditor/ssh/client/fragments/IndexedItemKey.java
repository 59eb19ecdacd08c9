package com.server.auditor.ssh.client.fragments;

import fq.l_2;
import fq.p_2;

import gq.u_2;

import java.util.List;

/**
 * Builds the lazy list key for a position by passing the index and the item at that index to the
 * key factory.
 */
public final class IndexedItemKey extends u_2 implements l_2 {
    final p_2 $keyFactory;
    final List $items;

    public IndexedItemKey(p_2 $keyFactory, List $items) {
        super(1);
        this.$keyFactory = $keyFactory;
        this.$items = $items;
    }

    public final Object itemAt(int n) {
        // The index must be within the list; an out-of-range index throws from get.
        Object object = this.$keyFactory.invoke(n, this.$items.get(n));
        return object;
    }

    @Override
    public Object invoke(Object object) {
        return this.itemAt(((Number) object).intValue());
    }
}
