/*
 * Converts between a list of string pairs and a JSON object string, using the injected Json
 * instance with a string-to-string map serializer in both directions. Encoding first turns the
 * pairs into a map, and decoding rebuilds the pairs in the object's key order. Serialization
 * errors are logged through ErrorLogger and not rethrown: encoding then yields null and decoding
 * yields an empty list.
 */
package app.accounts;

import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

import app.logging.ErrorLogger;

public final class JsonPairCodec {
    private final Json json;

    public JsonPairCodec(Json json) {
        Intrinsics.checkNotNullParameter(json, "json");
        this.json = json;
    }

    public final String toJson(List list) {
        Intrinsics.checkNotNullParameter(list, "list");
        try {
            // A repeated key keeps its first position but its last value, e.g. [(a,1),(a,2),(b,3)]
            // encodes as {"a":"2","b":"3"}.
            Map map = MapsKt.toMap(list);
            json.getSerializersModule();
            // Map serializer using the same element serializer for keys and values
            return json.encodeToString(new LinkedHashMapSerializer(StringSerializer.INSTANCE, StringSerializer.INSTANCE), map);
        } catch (SerializationException exception) {
            // Callers must expect a null result on failure instead of an exception.
            ErrorLogger.INSTANCE.logException(exception);
            return null;
        }
    }

    public final List<Pair<String, String>> fromJson(String jsonString) {
        List list;
        // A null input skips decoding and falls through to the empty list below.
        if (jsonString != null) {
            try {
                json.getSerializersModule();
                Map decoded = (Map) json.decodeFromString(new LinkedHashMapSerializer(StringSerializer.INSTANCE, StringSerializer.INSTANCE), jsonString);
                // Sized to the decoded map, with one Pair per entry in the map's iteration order.
                list = new ArrayList(decoded.size());
                for (Map.Entry entry : (Set<Map.Entry>) decoded.entrySet()) {
                    list.add(new Pair(entry.getKey(), entry.getValue()));
                }
            } catch (SerializationException exception) {
                ErrorLogger.INSTANCE.logException(exception);
                list = CollectionsKt.emptyList();
            }
            if (list != null) {
                return list;
            }
        }
        return CollectionsKt.emptyList();
    }
}
