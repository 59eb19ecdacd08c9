/*
 * Takes a snapshot of a stored snippet's display and run fields in an immutable Serializable
 * object. The first constructor copies the values from the database model once. The second builds
 * a variant with a new script and keeps every other field except the structure.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

import java.io.Serializable;

/**
 * A snippet as the lists show it.
 */
public class SnippetItem implements Serializable {

    private final long id;
    private final String title;
    private final String script;
    private final String scriptStructure;
    private final boolean closeAfterRun;
    private final boolean shared;
    /**
     * Boxed, so a snippet can have no vault key or no package; callers must handle null for both.
     */
    private final Long encryptedWith;
    private final Long packageId;

    public SnippetItem(SnippetDBModel snippet) {
        id = snippet.getIdInDatabase();
        title = snippet.getTitle();
        // The model's expression is what this item calls its script.
        script = snippet.getExpression();
        scriptStructure = snippet.getScriptStructure();
        closeAfterRun = snippet.getCloseAfterRunDefault();
        shared = snippet.isShared();
        encryptedWith = snippet.getEncryptedWith();
        packageId = snippet.getPackageId();
    }

    /** The same snippet with another script (its variables filled in). */
    public SnippetItem(SnippetItem item, String script) {
        id = item.id;
        title = item.title;
        this.script = script;
        // Cleared rather than copied, so an item built from another with a replaced script returns
        // null from getScriptStructure.
        scriptStructure = null;
        closeAfterRun = item.closeAfterRun;
        shared = item.shared;
        encryptedWith = item.encryptedWith;
        packageId = item.packageId;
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
