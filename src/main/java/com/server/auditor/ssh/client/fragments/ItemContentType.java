package com.server.auditor.ssh.client.fragments;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Supplies content types for a lazy list. Every position maps to null, so all rows share one type.
 */
public final class ItemContentType extends Lambda implements Function1 {
    final List $items;

    public final Object contentTypeAt(int n) {
        // The lookup still throws for an out-of-range index.
        this.$items.get(n);
        return null;
    }

    @Override
    public Object invoke(Object object) {
        return this.contentTypeAt(((Number) object).intValue());
    }

    public ItemContentType(List $items) {
        super(1);
        this.$items = $items;
    }
}
