/*
 * Holds one host group as a plain bean: its title, parent group id, SSH and Telnet config ids and
 * credentials mode, plus two working fields used outside storage. Nesting is expressed only by the
 * parent id; this class does not check for cycles or that the parent exists.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A group of hosts; groups nest through the parent group id (null for a root group).
 */
public class GroupDBModel extends SyncableModel {

    private String title;
    /**
     * Boxed so that null can mean a group with no parent.
     */
    private Long parentGroupId;
    /**
     * The config ids are boxed Longs, so null means the group has no config of that kind.
     */
    private Long sshConfigId;
    private Long telnetConfigId;
    private String credentialsMode;
    // Filled in by GroupTreeRepository, not stored.
    private int countAllNestedHosts;
    // The parent picked in the editor before it is saved, not stored.
    private GroupDBModel parentGroupDBModel;

    /**
     * Leaves every field null and the host count at 0.
     */
    public GroupDBModel() {
    }

    /**
     * Config ids and credentials mode stay null; set them afterwards if needed.
     */
    public GroupDBModel(String title, Long parentGroupId) {
        this.title = title;
        this.parentGroupId = parentGroupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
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

    public String getCredentialsMode() {
        return credentialsMode;
    }

    public void setCredentialsMode(String credentialsMode) {
        this.credentialsMode = credentialsMode;
    }

    public int getCountAllNestedHosts() {
        return countAllNestedHosts;
    }

    /**
     * A plain setter; nothing here keeps the count in step with the hosts stored.
     */
    public void setCountAllNestedHosts(int countAllNestedHosts) {
        this.countAllNestedHosts = countAllNestedHosts;
    }

    public GroupDBModel getParentGroupDBModel() {
        return parentGroupDBModel;
    }

    public void setParentGroupDBModel(GroupDBModel parentGroupDBModel) {
        this.parentGroupDBModel = parentGroupDBModel;
    }
}
