package com.server.auditor.ssh.client.database.models;

/**
 * A shortcut group of the terminal's extra keys: its four key commands and its place in the list
 * (the lowest order comes first).
 */
public class ShortcutsTrainDBModel extends SyncableModel {

    private String[] commands;
    private double order;

    public ShortcutsTrainDBModel(String[] commands, double order) {
        this.commands = commands;
        this.order = order;
    }

    public String[] getCommands() {
        return commands;
    }

    public double getOrder() {
        return order;
    }
}
