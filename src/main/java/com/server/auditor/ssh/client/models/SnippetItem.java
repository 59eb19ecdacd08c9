package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * A snippet as the lists show it.
 */
public class SnippetItem {

    private final long id;
    private final String title;
    private final String script;
    private final String scriptStructure;
    private final boolean closeAfterRun;
    private final boolean shared;
    private final Long encryptedWith;
    private final Long packageId;

    public SnippetItem(SnippetDBModel snippet) {
        id = snippet.getIdInDatabase();
        title = snippet.getTitle();
        script = snippet.getExpression();
        scriptStructure = snippet.getScriptStructure();
        closeAfterRun = snippet.getCloseAfterRunDefault();
        shared = snippet.isShared();
        encryptedWith = snippet.getEncryptedWith();
        packageId = snippet.getPackageId();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getScript() {
        return script;
    }

    public String getScriptStructure() {
        return scriptStructure;
    }

    public boolean isCloseAfterRun() {
        return closeAfterRun;
    }

    public boolean isShared() {
        return shared;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public Long getPackageId() {
        return packageId;
    }
}
