package com.server.auditor.ssh.client.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The jump hosts a host or group is reached through, in order, with the header the editor shows
 * for them.
 */
public class ChainingHost {

    private long idInDatabase = -1L;
    private List<Host> hostList = new ArrayList<>();

    public ChainingHost() {
    }

    public ChainingHost(long idInDatabase, List<Host> hostList) {
        this.idInDatabase = idInDatabase;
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
            if (header.length() > 0) {
                header.append(" \u2192 ");
            }
            header.append(host.getHeaderText());
        }
        return header.toString();
    }
}
