/*
 * Holds one snippet package row: a label string on top of the sync state from SyncableModel, set
 * by constructor or setter.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A package of snippets.
 */
public class SnippetPackageDBModel extends SyncableModel {

    private String label;

    public SnippetPackageDBModel() {
    }

    public SnippetPackageDBModel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
