/*
 * Returns the captured fragment itself, so the view model is owned by and scoped to that fragment.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;

public final class HostFragmentProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    final Fragment $this_viewModels;

    public HostFragmentProvider(Fragment fragment) {
        super(0);
        this.$this_viewModels = fragment;
    }

    @Override
    public final Fragment invoke() {
        // Returns the same instance on every call; nothing is copied.
        return this.$this_viewModels;
    }
}
