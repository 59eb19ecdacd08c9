/*
 * A kotlinx.serialization serializer for arbitrary values that travel as JsonElement. It reuses
 * JsonElement's own serializer and descriptor, and JsonConverter maps between plain values and
 * JSON elements in both directions. The private constructor leaves INSTANCE as the only object.
 * Neither direction rejects null here, unlike JsonValueSerializer.
 */
package app.hostmenu;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonElement;

public final class JsonElementSerializer implements KSerializer {

    public static final JsonElementSerializer INSTANCE = new JsonElementSerializer();

    /**
     * The descriptor comes from JsonElement's serializer, so formats describe this type exactly as
     * a JSON element.
     */
    private static final KSerializer elementSerializer = JsonElement.Companion.serializer();

    private static final SerialDescriptor descriptor = elementSerializer.getDescriptor();

    private JsonElementSerializer() {}

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public Object deserialize(final Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");

        return JsonConverter.INSTANCE.fromJson(
            (JsonElement) decoder.decodeSerializableValue(elementSerializer));
    }

    @Override
    public void serialize(final Encoder encoder, final Object value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");

        encoder.encodeSerializableValue(
            elementSerializer,
            JsonConverter.INSTANCE.toJsonElement(value));
    }
}
