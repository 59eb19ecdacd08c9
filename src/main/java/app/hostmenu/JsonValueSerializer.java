/*
 * Performs the same round trip as JsonElementSerializer: JsonElement's serializer handles the wire
 * format and JsonConverter handles the value mapping. Unlike JsonElementSerializer, it is limited
 * to non-null values. serialize rejects a null value through the parameter check, and deserialize
 * throws SerializationException when the decoded element converts to null.
 */
package app.hostmenu;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonElement;

public final class JsonValueSerializer implements KSerializer {

    public static final JsonValueSerializer INSTANCE = new JsonValueSerializer();

    private static final KSerializer elementSerializer = JsonElement.Companion.serializer();

    private static final SerialDescriptor descriptor = elementSerializer.getDescriptor();

    private JsonValueSerializer() {}

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public Object deserialize(final Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");

        Object element =
            JsonConverter.INSTANCE.fromJson(
                (JsonElement) decoder.decodeSerializableValue(elementSerializer));

        // Any element that JsonConverter maps to null is rejected here, so callers of this
        // serializer never receive null.
        if (element == null) {
            throw new SerializationException("Can't deserialize null");
        }

        return element;
    }

    @Override
    public void serialize(final Encoder encoder, final Object value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");

        encoder.encodeSerializableValue(
            elementSerializer,
            JsonConverter.INSTANCE.toJsonElement(value));
    }
}
