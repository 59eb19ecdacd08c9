/*
 * Keeps an ordered list of jump hosts with a database id that stays -1 until one is set, shows
 * them as one arrow-joined header, and passes through a Parcel. writeToParcel writes the id, then
 * the host count, then each host in its own parcel form, and CREATOR reads them back in that same
 * order, so the two must change together. Only what Host itself writes to a parcel survives the
 * trip.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The jump hosts a host or group is reached through, in order, with the header the editor shows
 * for them.
 */
public class ChainingHost implements Parcelable {

    private long idInDatabase = -1L;
    private List<Host> hostList = new ArrayList<>();

    public ChainingHost() {
    }

    public ChainingHost(long idInDatabase, List<Host> hostList) {
        this.idInDatabase = idInDatabase;
        // The list is stored as given, not copied, so later changes by the caller show through
        // getHostList and getHeader.
        this.hostList = hostList;
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public List<Host> getHostList() {
        return hostList;
    }

    public void setHostList(List<Host> hostList) {
        this.hostList = hostList;
    }

    /** The jump hosts' names joined by arrows, empty without jump hosts. */
    public String getHeader() {
        StringBuilder header = new StringBuilder();
        for (Host host : hostList) {
            // The separator goes before every host but the first: hosts A, B, C give "A → B → C",
            // and a single host gives just its header text.
            if (header.length() > 0) {
                header.append(" \u2192 ");
            }
            header.append(host.getHeaderText());
        }
        return header.toString();
    }

    /** Carried in the chain editor's arguments and its result. */
    public static final Creator<ChainingHost> CREATOR = new Creator<ChainingHost>() {
        @Override
        public ChainingHost createFromParcel(Parcel in) {
            long id = in.readLong();
            List<Host> hosts = new ArrayList<>();
            // Reads back the count written by writeToParcel and then that many hosts; a count of 0
            // gives an empty list.
            for (int count = in.readInt(); count > 0; count--) {
                hosts.add(new Host(in));
            }
            return new ChainingHost(id, hosts);
        }

        @Override
        public ChainingHost[] newArray(int size) {
            return new ChainingHost[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idInDatabase);
        dest.writeInt(hostList.size());
        for (Host host : hostList) {
            host.writeToParcel(dest, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
