/*
 * Keeps a list of account access objects as one JSON string in preferences under a single key, and
 * reads it back. saveAccessObjects turns each response into a stored object holding its title and
 * an optional start/end period. It then encodes the list with the shared Json instance and writes
 * it. loadAccessObjects reads that string, or a default when it is absent or unreadable as a
 * string, and decodes it. Both directions use the same list serializer, so what one writes the
 * other can read.
 */
package app.accounts;

import java.util.ArrayList;
import java.util.List;

import account.AccessObjectResponse;
import account.PeriodResponse;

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

    public List<AccountAccessObject> loadAccessObjects() {
        String value;
        try {
            // The catch handles a value under this key that the preferences cannot return as a
            // string, and the null check covers a missing one, so deserialize always receives a
            // non-null string.
            value = preferences.getPreferences().getString("key_bulk_account_access_objects", PopupWindowUtils.getDefaultValue());
            if (value == null) {
                value = PopupWindowUtils.getDefaultValue();
            }
        } catch (final ClassCastException e) {
            value = PopupWindowUtils.getDefaultValue();
        }
        return deserialize(value);
    }

    /** Stores the bulk account's access objects: each one's title as its owner tag, with its period. */
    public void saveAccessObjects(final List<AccessObjectResponse> accessObjects) {
        final List<AccountAccessObject> stored = new ArrayList<>();
        for (final AccessObjectResponse accessObject : accessObjects) {
            final PeriodResponse period = accessObject.getPeriod();
            // A missing period is stored as null rather than dropping the entry, so the title is
            // still kept.
            stored.add(new AccountAccessObject(accessObject.getTitle(), period == null ? null : new AccountAccessObject.PeriodData(period.getStart(), period.getEnd())));
        }
        final String serialized = ServiceLocator.instance.getJson().encodeToString(new ArrayListSerializer(AccountAccessObject.Companion.serializer()), stored);
        preferences.getPreferences().edit().putString("key_bulk_account_access_objects", serialized).apply();
    }

    private List<AccountAccessObject> deserialize(final String serialized) {
        List<AccountAccessObject> result;
        try {
            final Json json = ServiceLocator.instance.getJson();
            json.getSerializersModule();
            // Any input the serializer rejects with IllegalArgumentException yields an empty list
            // instead of an exception, so callers of loadAccessObjects never see a decode failure.
            result = (List<AccountAccessObject>) json.decodeFromString(new ArrayListSerializer(AccountAccessObject.Companion.serializer()), serialized);
        }
        catch (final IllegalArgumentException e) {
            result = CollectionsKt.emptyList();
        }
        return result;
    }
}
