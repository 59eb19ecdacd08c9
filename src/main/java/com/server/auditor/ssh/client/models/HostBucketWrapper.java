/*
 * Presents an S3 bucket connection as a Host labelled with the bucket's name and reporting no
 * connection type, and carries that connection through Android parcels after the Host's own
 * fields.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.connection.ConnectionType;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

public class HostBucketWrapper extends Host {

    private SftpFragment.S3Connection mS3Connection;

    /**
     * Leaves the S3 connection null, so getS3Connection returns null for instances built here.
     */
    public HostBucketWrapper(String label) {
        super(label);
    }

    @Override
    public ConnectionType getType() {
        return ConnectionType.none;
    }

    public HostBucketWrapper(SftpFragment.S3Connection s3Connection) {
        super(s3Connection.getBucket().getName());
        mS3Connection = s3Connection;
    }

    /**
     * Reads the Host fields before the connection, the same order writeToParcel writes them;
     * changing either order alone breaks unparcelling.
     */
    protected HostBucketWrapper(Parcel in) {
        super(in);
        mS3Connection = in.readParcelable(SftpFragment.S3Connection.class.getClassLoader());
    }

    public SftpFragment.S3Connection getS3Connection() {
        return mS3Connection;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mS3Connection, flags);
    }

    /**
     * Lets Android rebuild instances, including their S3 connection, from a parcel.
     */
    public static final Parcelable.Creator<HostBucketWrapper> CREATOR = new Parcelable.Creator<HostBucketWrapper>() {
        @Override
        public HostBucketWrapper createFromParcel(final Parcel in) {
            return new HostBucketWrapper(in);
        }

        @Override
        public HostBucketWrapper[] newArray(final int size) {
            return new HostBucketWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
