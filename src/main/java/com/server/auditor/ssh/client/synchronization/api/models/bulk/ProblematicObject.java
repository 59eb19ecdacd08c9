/*
 * Carries an object type string and two Long ids, all nullable, and converts them two ways:
 * through a kotlinx.serialization serializer that maps them to the element names object_set,
 * local_id and id, and through an Android Parcelable writer and creator pair. Decoding records
 * which elements appeared in a bitmask and hands it to the mask-taking constructor, which sets
 * every absent field to null. Encoding goes through the static write method, which skips null
 * fields unless the output format asks for defaults. The parcel layout from writeToParcel must be
 * read back in exactly the same order by Creator.createFromParcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlin.DeprecationLevel;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class ProblematicObject implements Parcelable {
    public static final int $stable = 0;
    /**
     * Assigned in the class's static initializer; its serializer() returns the single shared
     * serializer INSTANCE.
     */
    public static final Companion Companion;
    /**
     * Android uses this creator to rebuild instances from a Parcel written by writeToParcel.
     */
    public static final android.os.Parcelable.Creator<ProblematicObject> CREATOR = new Creator();
    private final String objectType;
    private final Long localId;
    private final Long remoteId;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {}

        public final KSerializer serializer() {
            return ProblematicObject.serializer.INSTANCE;
        }
    }

    @kotlin.Deprecated(message = "This synthesized declaration should not be used directly", level = DeprecationLevel.HIDDEN)
    public static final class serializer implements GeneratedSerializer {
        public static final ProblematicObject.serializer INSTANCE;
        /**
         * Built once in the static block below and returned by getDescriptor, so every encode and
         * decode shares the same element layout.
         */
        private static final SerialDescriptor descriptor;
        public static final int $stable = 8;

        static {
            ProblematicObject.serializer obj = new ProblematicObject.serializer();
            INSTANCE = obj;
            // The final argument declares three elements, and each addElement call passes true to
            // mark that element optional, so input may omit any of them.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.server.auditor.ssh.client.synchronization.api.models.bulk.ProblematicObject", obj, 3);
            // Element indices follow this order (0 type, 1 local id, 2 remote id).
            // childSerializers, deserialize and the write method all rely on the same indices.
            pluginGeneratedSerialDescriptor.addElement("object_set", true);
            pluginGeneratedSerialDescriptor.addElement("local_id", true);
            pluginGeneratedSerialDescriptor.addElement("id", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private serializer() {}

        @Override
        public final KSerializer[] childSerializers() {
            // Each element serializer is wrapped as nullable, so an explicit null in the input
            // decodes to a null field instead of failing.
            return new KSerializer[] { BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE) };
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public final ProblematicObject deserialize(Decoder decoder) {
            int seenMask;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            String objectType = null;
            Long localId;
            Long remoteId;
            // In sequential mode the decoder supplies every element once, in index order, so each
            // is read directly and the mask becomes 7 (binary 111), marking all three as present.
            if(compositeDecoder.decodeSequentially()) {
                objectType = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, null);
                localId = (Long)compositeDecoder.decodeNullableSerializableElement(descriptor, 1, LongSerializer.INSTANCE, null);
                remoteId = (Long)compositeDecoder.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, null);
                seenMask = 7;
            }
            else {
                boolean decoding = true;
                seenMask = 0;
                localId = null;
                remoteId = null;
                // Otherwise elements may arrive in any order and any subset. The loop runs until
                // decodeElementIndex returns -1, and each case ORs in its bit. For example, input
                // holding only id leaves the mask at 4, so the type and local id end up null.
                while(decoding) {
                    int index = compositeDecoder.decodeElementIndex(descriptor);
                    switch(index) {
                        case -1: {
                            decoding = false;
                            break;
                        }
                        case 0: {
                            // The current value is passed as the previous value, so a repeated
                            // element is decoded again with the earlier result available to the
                            // decoder.
                            objectType = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, objectType);
                            seenMask |= 1;
                            break;
                        }
                        case 1: {
                            localId = (Long)compositeDecoder.decodeNullableSerializableElement(descriptor, 1, LongSerializer.INSTANCE, localId);
                            seenMask |= 2;
                            break;
                        }
                        case 2: {
                            remoteId = (Long)compositeDecoder.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, remoteId);
                            seenMask |= 4;
                            break;
                        }
                        default: {
                            // Any index outside 0 to 2 ends decoding with an exception instead of
                            // being skipped.
                            throw new UnknownFieldException(index);
                        }
                    }
                }
            }
            // endStructure is called only after every element has been consumed, which closes the
            // structure opened by beginStructure.
            compositeDecoder.endStructure(descriptor);
            return new ProblematicObject(seenMask, objectType, localId, remoteId, null);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return ProblematicObject.serializer.descriptor;
        }

        public final void serialize(Encoder encoder, ProblematicObject value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            // Field output is delegated to the static write method, placed between beginStructure
            // and endStructure.
            ProblematicObject.write$Self$Termius_app_googleProductionRelease(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);
        }

        @Override  // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, Object value) {
            // This untyped overload casts and forwards, so passing any other type throws
            // ClassCastException.
            this.serialize(encoder, ((ProblematicObject)value));
        }
    }

    public static final class Creator implements Parcelable.Creator<ProblematicObject> {
        @Override
        public final ProblematicObject createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads in writeToParcel's order: the string first, then for each id an int flag
            // followed by a long only when the flag is nonzero. A zero flag yields null and
            // consumes no long.
            return new ProblematicObject(parcel.readString(),
                    parcel.readInt() == 0 ? null : Long.valueOf(parcel.readLong()),
                    parcel.readInt() != 0 ? Long.valueOf(parcel.readLong()) : null);
        }

        @Override
        public final ProblematicObject[] newArray(int size) {
            return new ProblematicObject[size];
        }
    }

    static {
        Companion = new Companion(null);
    }

    public ProblematicObject() {
        // A defaultsMask of 7 tells the delegating constructor to replace all three arguments with
        // null.
        this(null, null, null, 7, null);
    }

    public static final void write$Self$Termius_app_googleProductionRelease(ProblematicObject self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        // Each field is written when the format requests defaults or when the value is non-null.
        // With defaults off, a null field is left out entirely, and decoding restores it as null
        // because its seen bit stays clear.
        if(output.shouldEncodeElementDefault(serialDescriptor, 0) || self.objectType != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, self.objectType);
        }
        if(output.shouldEncodeElementDefault(serialDescriptor, 1) || self.localId != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 1, LongSerializer.INSTANCE, self.localId);
        }
        if(output.shouldEncodeElementDefault(serialDescriptor, 2) || self.remoteId != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, self.remoteId);
        }
    }

    // Bit i of seenMask is set when element i was present in the decoded input.
    public ProblematicObject(int seenMask, String objectType, Long localId, Long remoteId, SerializationConstructorMarker serializationConstructorMarker) {
        // A clear bit forces null even if a value argument was passed, so absent elements never
        // keep stray values.
        this.objectType = (seenMask & 1) == 0 ? null : objectType;
        if((seenMask & 2) == 0) {
            this.localId = null;
        }
        else {
            this.localId = localId;
        }
        if((seenMask & 4) == 0) {
            this.remoteId = null;
            return;
        }
        this.remoteId = remoteId;
    }

    public ProblematicObject(String objectType, Long localId, Long remoteId) {
        this.objectType = objectType;
        this.localId = localId;
        this.remoteId = remoteId;
    }

    /**
     * Bit i of defaultsMask swaps argument i for its default of null. For example, mask 5 keeps
     * only localId and nulls objectType and remoteId.
     */
    public ProblematicObject(String objectType, Long localId, Long remoteId, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this(((defaultsMask & 1) == 0 ? objectType : null), ((defaultsMask & 2) == 0 ? localId : null), ((defaultsMask & 4) == 0 ? remoteId : null));
    }

    public static void getLocalId$annotations() {
    }

    public static void getObjectType$annotations() {
    }

    public static void getRemoteId$annotations() {
    }

    @Override
    public final int describeContents() {
        // Returns 0 because the parcel content holds only a string and longs, with no file
        // descriptors.
        return 0;
    }

    public final Long getLocalId() {
        return this.localId;
    }

    public final String getObjectType() {
        return this.objectType;
    }

    public final Long getRemoteId() {
        return this.remoteId;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // writeString accepts null, and readString in the creator returns null for it, so the type
        // needs no flag of its own.
        dest.writeString(this.objectType);
        Long localId = this.localId;
        // A presence flag goes before each id so that null survives the round trip. For example,
        // localId null and remoteId 5 write the string, then 0, then 1, then 5L.
        if(localId == null) {
            dest.writeInt(0);
        }
        else {
            dest.writeInt(1);
            dest.writeLong(((long)localId));
        }
        Long remoteId = this.remoteId;
        // The early return after the flag 0 means no long is written for a null remoteId, matching
        // the creator, which reads a long only after a nonzero flag.
        if(remoteId == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        dest.writeLong(((long)remoteId));
    }
}
