/*
 * Converts a list of strings to and from JSON text. Both directions use the shared Json instance
 * and the same list-of-strings serializer, so a list written by fromArrayList reads back through
 * fromString.
 */
package com.server.auditor.ssh.client.room;

import androidx.annotation.Keep;

import app.di.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.json.Json;

import java.util.List;

@Keep
public final class Converters {

    public static final int $stable = 0;

    @Keep
    public final String fromArrayList(List<String> list) {
        // Null input throws before any encoding.
        Intrinsics.checkNotNullParameter(list, "list");

        Json json = ServiceLocator.Companion.getJson();
        json.getSerializersModule();
        return json.encodeToString(new ArrayListSerializer(StringSerializer.INSTANCE), list);
    }

    @Keep
    public final List<String> fromString(String value) {
        Intrinsics.checkNotNullParameter(value, "value");

        Json json = ServiceLocator.Companion.getJson();
        json.getSerializersModule();
        // Text that is not a JSON array of strings makes decodeFromString throw.
        return (List<String>) json.decodeFromString(new ArrayListSerializer(StringSerializer.INSTANCE), value);
    }
}
