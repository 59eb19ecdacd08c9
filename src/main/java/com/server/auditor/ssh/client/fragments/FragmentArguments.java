/*
 * Supplies a fragment's arguments Bundle to NavArgsLazy. It fails fast with IllegalStateException,
 * naming the fragment, when no arguments were set.
 */
package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;

public final class FragmentArguments extends Lambda implements kotlin.jvm.functions.Function0 {
    final Fragment $this_navArgs;

    public FragmentArguments(Fragment fragment) {
        super(0);
        this.$this_navArgs = fragment;
    }

    @Override
    public final Bundle invoke() {
        // This runs only when NavArgsLazy is first read, not at construction, so arguments set
        // after the fragment is created are still seen.
        Bundle arguments = this.$this_navArgs.getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + String.valueOf(this.$this_navArgs) + " has null arguments");
        }
        return arguments;
    }
}
