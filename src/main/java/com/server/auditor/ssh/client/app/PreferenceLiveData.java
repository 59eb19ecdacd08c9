/*
 * Wraps a supplier in LiveData that listens to the preferences only while observed, reading the
 * value again on activation and on every key change, and passing it on only when it differs.
 */
package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

import java.util.function.Supplier;

/**
 * A value worked out from a preferences file, read again each time the file changes while the
 * LiveData is observed.
 */
final class PreferenceLiveData<T> extends LiveData<T> {
    private final SharedPreferences preferences;
    private final Supplier<T> value;
    /**
     * Held in a field so the same listener object can be unregistered in onInactive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> update();

    PreferenceLiveData(SharedPreferences preferences, Supplier<T> value) {
        this.preferences = preferences;
        this.value = value;
    }

    @Override
    protected void onActive() {
        preferences.registerOnSharedPreferenceChangeListener(listener);
        // Changes made while inactive went unheard, so the value is read again at once.
        update();
    }

    @Override
    protected void onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private void update() {
        T current = value.get();
        // Observers hear only changed values.
        if (getValue() == null || !getValue().equals(current)) {
            setValue(current);
        }
    }
}
