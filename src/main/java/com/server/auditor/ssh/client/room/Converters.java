package com.server.auditor.ssh.client.room;

import androidx.annotation.Keep;

import app.di.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import serializers.ListSerializer;
import serializers.StringSerializer;

import serialization.Json;

import java.util.List;

@Keep
public final class Converters {

    public static final int $stable = 0;

    @Keep
    public final String fromArrayList(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "list");

        Json json = ServiceLocator.Companion.getJson();
        json.getSerializersModule();
        return json.encodeToString(new ListSerializer(StringSerializer.INSTANCE), list);
    }

    @Keep
    public final List<String> fromString(String value) {
        Intrinsics.checkNotNullParameter(value, "value");

        Json json = ServiceLocator.Companion.getJson();
        json.getSerializersModule();
        return (List<String>) json.decodeFromString(new ListSerializer(StringSerializer.INSTANCE), value);
    }
}
