package com.server.auditor.ssh.client.fragments;

import androidx.fragment.app.Fragment;

import gq.u_2;

/**
 * Returns the fragment itself as the owner of the view model store.
 */
public final class HostFragmentProvider extends u_2 implements fq.a_2 {
    final Fragment $this_viewModels;

    public HostFragmentProvider(Fragment fragment) {
        super(0);
        this.$this_viewModels = fragment;
    }

    @Override
    public final Fragment b() {
        return this.$this_viewModels;
    }
}
