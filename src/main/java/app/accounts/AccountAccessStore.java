package app.accounts;

import java.util.List;

import kotlinx.serialization.json.Json;

import kotlinx.serialization.internal.ArrayListSerializer;

import model.AccountAccessObject;

import app.hostmenu.PopupWindowUtils;

import app.hostmenu.LiveSharedPreferences;

import kotlin.collections.CollectionsKt;

import app.di.ServiceLocator;

public final class AccountAccessStore {
    private final LiveSharedPreferences preferences;

    public AccountAccessStore(final LiveSharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Always returns a list: a missing value, null or a non-string stored under the key falls back
     * to the default value before decoding.
     */
    public List<AccountAccessObject> loadAccessObjects() {
        String value;
        try {
            value = preferences.getPreferences().getString("key_bulk_account_access_objects", PopupWindowUtils.getDefaultValue());
            if (value == null) {
                value = PopupWindowUtils.getDefaultValue();
            }
        } catch (final ClassCastException e) {
            value = PopupWindowUtils.getDefaultValue();
        }
        return deserialize(value);
    }

    /**
     * Malformed JSON raises IllegalArgumentException, which yields an empty list instead of
     * propagating.
     */
    private List<AccountAccessObject> deserialize(final String serialized) {
        List<AccountAccessObject> result;
        try {
            final Json json = ServiceLocator.instance.getJson();
            json.getSerializersModule();
            result = (List<AccountAccessObject>) json.decodeFromString(new ArrayListSerializer(AccountAccessObject.Companion.serializer()), serialized);
        }
        catch (final IllegalArgumentException e) {
            result = CollectionsKt.emptyList();
        }
        return result;
    }
}
