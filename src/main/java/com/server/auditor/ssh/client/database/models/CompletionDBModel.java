/*
 * Holds the text of one autocomplete entry, with the sync fields it inherits from SyncableModel.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A saved terminal autocomplete entry.
 */
public class CompletionDBModel extends SyncableModel {

    /**
     * Null until it is set by the constructor or by setText.
     */
    private String text;

    public CompletionDBModel() {
    }

    public CompletionDBModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
