/*
 * An immutable view of a known-host row that can travel in a Parcel. writeToParcel and the Parcel
 * constructor agree on id, host and key, then a presence byte, with the encryption id following
 * only when it is set. CREATOR rebuilds each object through that constructor.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * A known host as the lists and its details screen show it: the host (as "[host]:port" for a
 * non-standard port) and its public key.
 */
public class KnownHost implements Parcelable {

    private final long id;
    private final String host;
    private final String key;
    private final Long encryptedWith;

    public KnownHost(KnownHostsDBModel model) {
        // The four values are read once, at construction; later changes to the database model are
        // not seen here.
        this(model.getIdInDatabase(), model.getHostname(), model.getPublicKey(), model.getEncryptedWith());
    }

    public KnownHost(long id, String host, String key, Long encryptedWith) {
        this.id = id;
        this.host = host;
        this.key = key;
        this.encryptedWith = encryptedWith;
    }

    protected KnownHost(Parcel in) {
        id = in.readLong();
        host = in.readString();
        key = in.readString();
        // A 0 byte means the id was null; any other byte is followed by the long.
        encryptedWith = in.readByte() == 0 ? null : in.readLong();
    }

    public long getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public String getKey() {
        return key;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(host);
        dest.writeString(key);
        // A null Long cannot go through writeLong, so a flag byte comes first: null writes 0
        // alone, and 7 writes 1 and then 7.
        if (encryptedWith == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(encryptedWith);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KnownHost> CREATOR = new Creator<KnownHost>() {
        @Override
        public KnownHost createFromParcel(Parcel in) {
            return new KnownHost(in);
        }

        @Override
        public KnownHost[] newArray(int size) {
            return new KnownHost[size];
        }
    };
}
