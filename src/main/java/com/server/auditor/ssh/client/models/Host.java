/*
 * Adds sync and listing data to a connection and lets a host travel in a Parcel in cut-down form.
 * writeToParcel and the Parcel constructor handle the same four values in the same order: address,
 * alias, local id and remote id. Settings, group, counters and flags are not written, so a host
 * rebuilt from a parcel has type none and a header taken from its alias or address only.
 * ChainingHost sends its hosts through parcels this way.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A stored host as the lists and the terminal see it: the host row joined with its group and its
 * settings.
 */
public class Host extends Connection implements Parcelable {

    private Long hostRemoteId;
    private String updatedAt;
    private String interactionDate;
    private GroupDBModel group;
    private int useCounter;
    private Long encryptedWith;
    private boolean shared;

    public Host() {
    }

    public Host(String host) {
        super(host, null);
    }

    public Host(String host, String alias, SshProperties sshProperties) {
        super(host, alias);
        setSshProperties(sshProperties);
    }

    public Host(String host, String alias, LocalProperties localProperties) {
        super(host, alias);
        setLocalProperties(localProperties);
    }

    /** A serial connection to a USB device, named after it. */
    public Host(String alias, SerialProperties serialProperties) {
        // The alias is also used as the address, so the host has a non-null address and
        // getHeaderText shows the device name either way.
        super(alias, alias);
        setSerialProperties(serialProperties);
    }

    /** A host read back from a parcel: its ids, address and alias (the settings stay behind). */
    protected Host(Parcel in) {
        // Java evaluates arguments left to right, so the first string read becomes the address and
        // the second the alias, matching the write order.
        super(in.readString(), in.readString());
        setId(in.readLong());
        // readValue with Long's class loader gives back what writeValue wrote, including null.
        hostRemoteId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getHost());
        dest.writeString(getAlias());
        dest.writeLong(getId());
        // writeValue, unlike writeLong, can carry a null remote id and read it back as null.
        dest.writeValue(hostRemoteId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getHostRemoteId() {
        return hostRemoteId;
    }

    public void setHostRemoteId(Long hostRemoteId) {
        this.hostRemoteId = hostRemoteId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getInteractionDate() {
        return interactionDate;
    }

    public void setInteractionDate(String interactionDate) {
        this.interactionDate = interactionDate;
    }

    public GroupDBModel getGroup() {
        return group;
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    public int getUseCounter() {
        return useCounter;
    }

    public void setUseCounter(int useCounter) {
        this.useCounter = useCounter;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public void setEncryptedWith(Long encryptedWith) {
        this.encryptedWith = encryptedWith;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /** The alias, or the address when the host has no alias. */
    public String getHeaderText() {
        String alias = getAlias();
        return alias == null || alias.isEmpty() ? getHost() : alias;
    }

    @Override
    public Host cloneConnection() {
        // The cast holds because Object.clone keeps the runtime class; the settings are copied by
        // the parent, while the group reference stays shared with this host.
        return (Host) super.cloneConnection();
    }
}
