package com.server.auditor.ssh.client.database.models;

/**
 * A snippet: a titled script, optionally in a package.
 */
public class SnippetDBModel extends SyncableModel {

    private String title;
    private String expression;
    private boolean closeAfterRun;
    private Long packageId;
    private String scriptStructure;

    public SnippetDBModel() {
    }

    public SnippetDBModel(String title, String expression, boolean closeAfterRun) {
        this.title = title;
        this.expression = expression;
        this.closeAfterRun = closeAfterRun;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean getCloseAfterRunDefault() {
        return closeAfterRun;
    }

    public void setCloseAfterRunDefault(boolean closeAfterRun) {
        this.closeAfterRun = closeAfterRun;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public String getScriptStructure() {
        return scriptStructure;
    }

    public void setScriptStructure(String scriptStructure) {
        this.scriptStructure = scriptStructure;
    }
}
