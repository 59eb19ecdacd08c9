/*
 * Turns one last-connection row into a Connection that can be reopened. It is parcelled by writing
 * only that row. The constructor copies the host, alias, ids and OS type into the base class and
 * picks a timestamp. It then builds SSH or Telnet properties that carry the port and a
 * username-only identity. Reading a parcel reruns the same constructor, so every derived field is
 * rebuilt rather than stored.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import app.connection.ConnectionType;
import app.db.lastconnection.LastConnectionDbModel;

/**
 * A connection of the history list, rebuilt from its last-connection row: the id is the row's id,
 * the host id the stored host it was made to. It travels in a Parcel as its row.
 */
public class UsedHost extends Connection implements Parcelable {

    public static final Creator<UsedHost> CREATOR = new Creator<UsedHost>() {
        @Override
        public UsedHost createFromParcel(Parcel source) {
            return new UsedHost(source.readParcelable(LastConnectionDbModel.class.getClassLoader()));
        }

        @Override
        public UsedHost[] newArray(int size) {
            return new UsedHost[size];
        }
    };

    /**
     * Kept only so writeToParcel can write the row; all the other fields are derived from it.
     */
    private final LastConnectionDbModel model;

    private final long createdAt;
    private final long remoteId;
    private final ConnectionType connectionType;

    public UsedHost(LastConnectionDbModel model) {
        super(model.getHost(), model.getAlias());
        this.model = model;
        setId(model.getId());
        setHostId(model.getHostLocalId());
        setOsModelType(model.getOsModelType());
        // The timestamp is boxed and may be null, in which case the creation time is used instead.
        createdAt = model.getTimestamp() != null ? model.getTimestamp() : model.getCreatedAt();
        remoteId = model.getIdOnServer();
        connectionType = ConnectionType.getConnectionType(model.getType());
        // Only SSH and Telnet rows get protocol properties; for any other type none are set here.
        if (connectionType == ConnectionType.ssh) {
            SshProperties ssh = new SshProperties();
            ssh.setPort(model.getPort());
            if (model.getUsername() != null) {
                // Only the username comes from the row; the other Identity arguments are null or
                // false.
                ssh.setIdentity(new Identity(model.getUsername(), null, null, false));
            }
            setSshProperties(ssh);
        } else if (connectionType == ConnectionType.telnet) {
            TelnetProperties telnet = new TelnetProperties();
            telnet.setPort(model.getPort());
            if (model.getUsername() != null) {
                telnet.setIdentity(new Identity(model.getUsername(), null, null, false));
            }
            setTelnetProperties(telnet);
        }
    }

    /** When the connection was made, in epoch milliseconds. */
    public long getCreatedAt() {
        return createdAt;
    }

    /** The row's id on the server, null before it is synced. */
    public Long getRemoteId() {
        // A stored -1 marks a row that has no server id yet, and it is turned into null.
        return remoteId == -1L ? null : remoteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(model, flags);
    }

    @Override
    public ConnectionType getType() {
        // When the row's type maps to none, the type the base class reports is used instead.
        return connectionType == ConnectionType.none ? super.getType() : connectionType;
    }
}
