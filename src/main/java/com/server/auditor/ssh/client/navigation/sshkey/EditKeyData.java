/*
 * Carries what the key editor needs through a Bundle; the key model and the id can be replaced
 * after creation, while the action and certificate are fixed. writeToParcel writes the action, the
 * certificate and the id, then a 0 or 1 flag for whether a key is present, then the key's fields
 * one by one. CREATOR reads them back in the same order. It passes the first seven strings to the
 * SshKeyDBModel constructor in the order they were written and sets the rest through setters.
 */
package com.server.auditor.ssh.client.navigation.sshkey;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * What the SSH key editor opens with: the key (a stored one, or one just generated or imported),
 * the action that opened it (for example "import_key_action", "import_certificate_action"), a
 * certificate to attach, and the key's local id (0 for a key not stored yet).
 */
public final class EditKeyData implements Parcelable {

    private SshKeyDBModel sshKeyDBModel;
    private final String action;
    private final String certificate;
    private int id;

    public EditKeyData(SshKeyDBModel sshKeyDBModel, String action, String certificate, int id) {
        this.sshKeyDBModel = sshKeyDBModel;
        this.action = action;
        this.certificate = certificate;
        this.id = id;
    }

    public SshKeyDBModel getSshKeyDBModel() {
        return sshKeyDBModel;
    }

    public void setSshKeyDBModel(SshKeyDBModel sshKeyDBModel) {
        this.sshKeyDBModel = sshKeyDBModel;
    }

    public String getAction() {
        return action;
    }

    public String getCertificate() {
        return certificate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(certificate);
        dest.writeInt(id);
        // The key is copied to a local so that the flag and the fields below come from the same
        // key.
        SshKeyDBModel key = sshKeyDBModel;
        // The flag lets a null key travel: with 0, nothing more is written, and the reader leaves
        // the key null.
        dest.writeInt(key == null ? 0 : 1);
        if (key != null) {
            dest.writeString(key.getLabel());
            dest.writeString(key.getPassphrase());
            dest.writeString(key.getPrivateKey());
            dest.writeString(key.getPublicKey());
            dest.writeString(key.getKeyType());
            dest.writeString(key.getBiometricAlias());
            dest.writeString(key.getDateTime());
            // These values are written after the seven strings, and the reader sets them through
            // setters once the key is built, so their order here must match those setter calls.
            dest.writeLong(key.getIdInDatabase());
            dest.writeLong(key.getIdOnServer());
            dest.writeInt(key.getStatus());
            dest.writeString(key.getUpdatedAtTime());
            // writeValue keeps a null encryptedWith, and the reader casts the value back to Long.
            dest.writeValue(key.getEncryptedWith());
            dest.writeInt(key.isShared() ? 1 : 0);
        }
    }

    public static final Creator<EditKeyData> CREATOR = new Creator<EditKeyData>() {
        @Override
        public EditKeyData createFromParcel(Parcel source) {
            String action = source.readString();
            String certificate = source.readString();
            int id = source.readInt();
            SshKeyDBModel key = null;
            // Only a flag of 1 reads a key; any other value leaves key null and reads nothing
            // more.
            if (source.readInt() == 1) {
                // Java evaluates arguments left to right, so the seven readString calls take the
                // strings in the order written: label, passphrase, private key, public key, key
                // type, biometric alias and date time.
                key = new SshKeyDBModel(source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readString());
                key.setIdInDatabase(source.readLong());
                key.setIdOnServer(source.readLong());
                key.setStatus(source.readInt());
                key.setUpdatedAtTime(source.readString());
                key.setEncryptedWith((Long) source.readValue(Long.class.getClassLoader()));
                key.setShared(source.readInt() == 1);
            }
            // The constructor takes the values in a different order than they were read: the key
            // first, then the action, the certificate and the id.
            return new EditKeyData(key, action, certificate, id);
        }

        @Override
        public EditKeyData[] newArray(int size) {
            return new EditKeyData[size];
        }
    };
}
