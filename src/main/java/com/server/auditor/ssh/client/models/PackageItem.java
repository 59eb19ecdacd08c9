/*
 * Takes a snapshot of a snippet package's id, label, encryption id and shared flag at
 * construction, plus a snippet count supplied by the caller. Nothing is recomputed later, so the
 * item goes stale if the package or its snippets change.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

/**
 * A snippet package as the lists show it.
 */
public class PackageItem {

    private final long id;
    private final String label;
    private final Long encryptedWith;
    private final boolean shared;
    private final int snippetsCount;

    public PackageItem(SnippetPackageDBModel snippetPackage, int snippetsCount) {
        id = snippetPackage.getIdInDatabase();
        label = snippetPackage.getLabel();
        encryptedWith = snippetPackage.getEncryptedWith();
        shared = snippetPackage.isShared();
        // The count is stored as passed and is not checked against the package.
        this.snippetsCount = snippetsCount;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public boolean isShared() {
        return shared;
    }

    /** How many snippets not marked deleted the package holds. */
    public int getSnippetsCount() {
        return snippetsCount;
    }
}
