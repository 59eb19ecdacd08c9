/*
 * Holds one host as a plain bean: title, address, group id, SSH, Telnet and local config ids, OS
 * model type, last interaction date kept as text, and credentials mode. All references are boxed
 * Longs so that null can mean the link is absent; the class does no checks of its own.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A host row: its title and address, the group it sits in and the ids of its configs.
 */
public class HostDBModel extends SyncableModel {

    private String title;
    private String address;
    /**
     * Null means the host is not in any group.
     */
    private Long groupId;
    /**
     * Each config id may be null when the host has no config of that kind.
     */
    private Long sshConfigId;
    private Long telnetConfigId;
    private Long localConfigId;
    private String osModelType;
    /**
     * Kept as a string; this class neither parses nor checks its format.
     */
    private String interactionDate;
    private String credentialsMode;

    public HostDBModel() {
    }

    /**
     * Leaves the config ids, OS type, interaction date and credentials mode null.
     */
    public HostDBModel(String title, String address, Long groupId) {
        this.title = title;
        this.address = address;
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public Long getLocalConfigId() {
        return localConfigId;
    }

    public void setLocalConfigId(Long localConfigId) {
        this.localConfigId = localConfigId;
    }

    public String getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(String osModelType) {
        this.osModelType = osModelType;
    }

    public String getInteractionDate() {
        return interactionDate;
    }

    public void setInteractionDate(String interactionDate) {
        this.interactionDate = interactionDate;
    }

    public String getCredentialsMode() {
        return credentialsMode;
    }

    public void setCredentialsMode(String credentialsMode) {
        this.credentialsMode = credentialsMode;
    }
}
