/*
 * Produces a lazy-list key for a position by passing the index and the item stored there to a key
 * factory.
 */
package com.server.auditor.ssh.client.fragments;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class IndexedItemKey extends Lambda implements Function1 {
    final Function2 $keyFactory;
    final List $items;

    public IndexedItemKey(Function2 $keyFactory, List $items) {
        super(1);
        this.$keyFactory = $keyFactory;
        this.$items = $items;
    }

    /**
     * List.get throws for an index outside items, so keys exist only for valid positions.
     */
    public final Object itemAt(int n) {
        return this.$keyFactory.invoke(n, this.$items.get(n));
    }

    @Override
    public Object invoke(Object object) {
        return this.itemAt(((Number) object).intValue());
    }
}
