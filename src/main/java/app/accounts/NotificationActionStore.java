/*
 * Keeps a set of forced notification action ids as a JSON-encoded ForcedActionsData string in a
 * key-value repository. Each query decodes the whole stored list again. Each addition loads the
 * list, appends the id and re-encodes the full list. Decode or encode failures are swallowed: a
 * failed load yields an empty list and a failed save leaves the stored value unchanged.
 */
package app.accounts;

import android.content.SharedPreferences;

import app.di.KeyValueRepository;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.Json;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NotificationActionStore {
    private final KeyValueRepository keyValueRepository;
    private final Json jsonConverter;

    public NotificationActionStore(KeyValueRepository keyValueRepository, Json jsonConverter) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "keyValueRepository");
        Intrinsics.checkNotNullParameter(jsonConverter, "jsonConverter");
        this.keyValueRepository = keyValueRepository;
        this.jsonConverter = jsonConverter;
    }

    private final List<Integer> loadForcedActionIds() {
        List<Integer> list = null;
        try {
            String string = this.keyValueRepository.getString("key_notifications_forced_action_ids", null);
            // A missing key becomes an empty string, which is not valid JSON. Decoding then throws
            // a SerializationException, an IllegalArgumentException subtype, and the caught
            // exception leads to an empty list.
            String value = string == null ? "" : string;
            Json json = this.jsonConverter;
            json.getSerializersModule();
            list = json.decodeFromString(ForcedActionsData.Companion.serializer(), value).getForcedActionIds();
        } catch (ClassCastException | IllegalArgumentException | NullPointerException ignored) {
        }
        // A null list, from a caught failure or from the decoded data, falls back to an immutable
        // empty list.
        return list == null ? CollectionsKt.emptyList() : list;
    }

    private final void saveForcedActionIds(List<Integer> list) {
        ForcedActionsData forcedActionsData = new ForcedActionsData(list);
        String serialized = null;
        try {
            Json json = this.jsonConverter;
            json.getSerializersModule();
            serialized = json.encodeToString(ForcedActionsData.Companion.serializer(), forcedActionsData);
        } catch (IllegalArgumentException ignored) {
        }
        // If encoding failed, nothing is written, so the previous stored list stays in place.
        if (serialized == null) {
            return;
        }
        SharedPreferences.Editor editor = this.keyValueRepository.edit();
        editor.putString("key_notifications_forced_action_ids", serialized);
        editor.apply();
    }

    public final boolean isForcedActionId(int actionId) {
        return loadForcedActionIds().contains(actionId);
    }

    public final void addForcedActionId(int actionId) {
        // The membership check keeps ids unique. For example, adding 5 twice stores [5] once. The
        // check and the append each load the stored list separately, so the add is not atomic.
        if (!isForcedActionId(actionId)) {
            List list = CollectionsKt.toMutableList(loadForcedActionIds());
            list.add(actionId);
            saveForcedActionIds(list);
        }
    }
}
