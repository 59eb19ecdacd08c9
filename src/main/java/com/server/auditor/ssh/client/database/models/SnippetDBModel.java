/*
 * Holds one snippet row and carries it through a Bundle as a Parcelable. writeToParcel writes the
 * snippet's own five fields and then six SyncableModel values in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. equals compares the
 * stored fields together with the sync ids, time, key and shared flag, and hashCode hashes a
 * subset of those values.
 */
package com.server.auditor.ssh.client.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A snippet: a titled script, optionally in a package. It travels in a Bundle (the editor's
 * arguments) as a Parcelable; two snippets are equal when all their stored fields are.
 */
public class SnippetDBModel extends SyncableModel implements Parcelable {

    private String title;
    private String expression;
    private boolean closeAfterRun;
    private Long packageId;
    private String scriptStructure;

    public SnippetDBModel() {
    }

    /**
     * Leaves packageId and scriptStructure null and the sync values at SyncableModel's defaults.
     */
    public SnippetDBModel(String title, String expression, boolean closeAfterRun) {
        this.title = title;
        this.expression = expression;
        this.closeAfterRun = closeAfterRun;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean getCloseAfterRunDefault() {
        return closeAfterRun;
    }

    public void setCloseAfterRunDefault(boolean closeAfterRun) {
        this.closeAfterRun = closeAfterRun;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public String getScriptStructure() {
        return scriptStructure;
    }

    public void setScriptStructure(String scriptStructure) {
        this.scriptStructure = scriptStructure;
    }

    /**
     * Reads must follow exactly the order writeToParcel writes. Swapping two reads of the same
     * type would silently exchange their values, and a type mismatch would shift every later read.
     */
    protected SnippetDBModel(Parcel in) {
        title = in.readString();
        expression = in.readString();
        // The boolean travels as an int, so any nonzero value reads as true, matching the 1 or 0
        // that is written.
        closeAfterRun = in.readInt() != 0;
        // readValue with Long's class loader restores the boxed Long, including null, which
        // readLong could not carry.
        packageId = (Long) in.readValue(Long.class.getClassLoader());
        scriptStructure = in.readString();
        // The inherited values go through SyncableModel's setters because its fields are private.
        setIdInDatabase(in.readLong());
        setIdOnServer(in.readLong());
        setStatus(in.readInt());
        setUpdatedAtTime(in.readString());
        setEncryptedWith((Long) in.readValue(Long.class.getClassLoader()));
        setShared(in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor, so a new field has to be
        // added at the same place in both.
        dest.writeString(title);
        dest.writeString(expression);
        dest.writeInt(closeAfterRun ? 1 : 0);
        // writeValue rather than writeLong, so a null packageId survives the round trip;
        // encryptedWith uses the same path below.
        dest.writeValue(packageId);
        dest.writeString(scriptStructure);
        dest.writeLong(getIdInDatabase());
        dest.writeLong(getIdOnServer());
        dest.writeInt(getStatus());
        dest.writeString(getUpdatedAtTime());
        dest.writeValue(getEncryptedWith());
        dest.writeInt(isShared() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<SnippetDBModel> CREATOR = new Creator<SnippetDBModel>() {
        @Override
        public SnippetDBModel createFromParcel(Parcel in) {
            return new SnippetDBModel(in);
        }

        @Override
        public SnippetDBModel[] newArray(int size) {
            return new SnippetDBModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnippetDBModel)) return false;
        SnippetDBModel other = (SnippetDBModel) o;
        // status is not compared. For example, two snippets that differ only in status, 1 and 0,
        // are equal.
        return closeAfterRun == other.closeAfterRun
                && getIdInDatabase() == other.getIdInDatabase()
                && getIdOnServer() == other.getIdOnServer()
                && Objects.equals(title, other.title)
                && Objects.equals(expression, other.expression)
                && Objects.equals(packageId, other.packageId)
                && Objects.equals(scriptStructure, other.scriptStructure)
                && Objects.equals(getUpdatedAtTime(), other.getUpdatedAtTime())
                && Objects.equals(getEncryptedWith(), other.getEncryptedWith())
                && isShared() == other.isShared();
    }

    @Override
    public int hashCode() {
        // Leaves out shared and status. Every value hashed is also compared in equals, so equal
        // snippets always get equal hashes.
        return Objects.hash(title, expression, closeAfterRun, packageId, scriptStructure, getIdInDatabase(),
                getIdOnServer(), getUpdatedAtTime(), getEncryptedWith());
    }
}
