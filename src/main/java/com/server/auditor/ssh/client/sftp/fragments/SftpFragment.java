package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;

import java.util.ArrayList;

import app.screens.ListLoadingHost;
import hosts.HostListPresenter;

/**
 * The SFTP screen of the navigation drawer. It walks into host groups, keeping the ids of the
 * groups it entered on a stack, so Back leaves the innermost group first.
 */
public class SftpFragment extends Fragment implements ListLoadingHost {

    private ArrayList<Long> hostIdsStack = new ArrayList<>();
    private HostListPresenter hostsPresenter;

    public void setHostIdsStack(ArrayList<Long> hostIdsStack) {
        this.hostIdsStack = hostIdsStack;
    }

    /** The presenter the host list opens connections through (shared with the Hosts screen). */
    public void setHostsPresenter(HostListPresenter hostsPresenter) {
        this.hostsPresenter = hostsPresenter;
    }

    /** Reloads the host list; the screen lists no hosts yet, so there is nothing to reload. */
    public void reloadHosts(Long sshConfigId) {
    }

    /**
     * Leaves the innermost group; false when the screen shows the top level, so the activity
     * handles Back itself.
     */
    public boolean handleBackPressed() {
        if (hostIdsStack.isEmpty()) {
            return false;
        }
        hostIdsStack.remove(hostIdsStack.size() - 1);
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.sftp_title;
    }

    /**
     * An S3 bucket to open as a file system, with the keys and the region it is reached with.
     */
    public static class S3Connection implements Parcelable {
        private final String accessKey;
        private final String secretKey;
        private final Bucket bucket;
        private final String regionName;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String regionName) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.bucket = bucket;
            this.regionName = regionName;
        }

        protected S3Connection(Parcel in) {
            accessKey = in.readString();
            secretKey = in.readString();
            bucket = new Bucket(in.readString());
            regionName = in.readString();
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public Bucket getBucket() {
            return bucket;
        }

        public String getRegionName() {
            return regionName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accessKey);
            dest.writeString(secretKey);
            dest.writeString(bucket.getName());
            dest.writeString(regionName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<S3Connection> CREATOR = new Creator<S3Connection>() {
            @Override
            public S3Connection createFromParcel(Parcel in) {
                return new S3Connection(in);
            }

            @Override
            public S3Connection[] newArray(int size) {
                return new S3Connection[size];
            }
        };
    }
}
