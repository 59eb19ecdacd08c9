package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

/**
 * A snippet package as the lists show it.
 */
public class PackageItem {

    private final long id;
    private final String label;
    private final Long encryptedWith;

    public PackageItem(SnippetPackageDBModel snippetPackage) {
        id = snippetPackage.getIdInDatabase();
        label = snippetPackage.getLabel();
        encryptedWith = snippetPackage.getEncryptedWith();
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
}
