/*
 * Converts SSH connection settings between the ssh_configs table and SshRemoteConfigDBModel
 * objects. createModel and putValues cover the same ten columns one by one, so adding a setting
 * means adding it in getColumnsDefinition, createModel and putValues together. Optional settings
 * such as port, startup snippet, proxy and identity are nullable columns read with null-aware
 * getters, while the mosh and agent-forwarding flags are stored as 1 or 0.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    public static final String TABLE_NAME = "ssh_configs";
    public static final String COLUMN_IDENTITY_ID = "identity_id";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_CHARSET = "charset";
    public static final String COLUMN_COLOR_SCHEME = "color_scheme";
    public static final String COLUMN_USE_MOSH = "use_mosh";
    public static final String COLUMN_MOSH_SERVER_COMMAND = "mosh_server_command";
    public static final String COLUMN_USE_AGENT_FORWARDING = "use_agent_forwarding";
    public static final String COLUMN_ENVIRONMENT_VARIABLES = "environment_variables";
    public static final String COLUMN_STARTUP_SNIPPET_ID = "startup_snippet_id";
    public static final String COLUMN_PROXY_ID = "proxy_id";

    public SshConfigDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // Only the two flags are NOT NULL with default 0; every other column may be NULL, which
        // stands for a value not set on this config.
        return COLUMN_PORT + " INTEGER, "
                + COLUMN_CHARSET + " TEXT, "
                + COLUMN_COLOR_SCHEME + " TEXT, "
                + COLUMN_USE_MOSH + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_MOSH_SERVER_COMMAND + " TEXT, "
                + COLUMN_USE_AGENT_FORWARDING + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_ENVIRONMENT_VARIABLES + " TEXT, "
                + COLUMN_STARTUP_SNIPPET_ID + " INTEGER, "
                + COLUMN_PROXY_ID + " INTEGER, "
                + COLUMN_IDENTITY_ID + " INTEGER";
    }

    @Override
    protected SshRemoteConfigDBModel createModel(Cursor cursor) {
        SshRemoteConfigDBModel item = new SshRemoteConfigDBModel();
        // Port is read as a nullable Integer, so an unset port stays null instead of turning into
        // 0.
        item.setPort(getIntOrNull(cursor, COLUMN_PORT));
        item.setCharset(getString(cursor, COLUMN_CHARSET));
        item.setColorScheme(getString(cursor, COLUMN_COLOR_SCHEME));
        // A stored 1 reads as true and 0 as false, matching what putValues writes.
        item.setUseMosh(getBoolean(cursor, COLUMN_USE_MOSH));
        item.setMoshServerCommand(getString(cursor, COLUMN_MOSH_SERVER_COMMAND));
        item.setUseAgentForwarding(getBoolean(cursor, COLUMN_USE_AGENT_FORWARDING));
        item.setEnvironmentVariables(getString(cursor, COLUMN_ENVIRONMENT_VARIABLES));
        // The three linked ids are nullable, so a config with no startup snippet, proxy or
        // identity keeps null.
        item.setStartupSnippetId(getLongOrNull(cursor, COLUMN_STARTUP_SNIPPET_ID));
        item.setProxyId(getLongOrNull(cursor, COLUMN_PROXY_ID));
        item.setIdentityId(getLongOrNull(cursor, COLUMN_IDENTITY_ID));
        return item;
    }

    @Override
    protected void putValues(SshRemoteConfigDBModel item, ContentValues values) {
        // The port and the linked ids are passed through as they are, so a null in the model is
        // written as SQL NULL.
        values.put(COLUMN_PORT, item.getPort());
        values.put(COLUMN_CHARSET, item.getCharset());
        values.put(COLUMN_COLOR_SCHEME, item.getColorScheme());
        // Flags become 1 or 0 for the INTEGER columns.
        values.put(COLUMN_USE_MOSH, item.isUseMosh() ? 1 : 0);
        values.put(COLUMN_MOSH_SERVER_COMMAND, item.getMoshServerCommand());
        values.put(COLUMN_USE_AGENT_FORWARDING, item.isUseAgentForwarding() ? 1 : 0);
        values.put(COLUMN_ENVIRONMENT_VARIABLES, item.getEnvironmentVariables());
        values.put(COLUMN_STARTUP_SNIPPET_ID, item.getStartupSnippetId());
        values.put(COLUMN_PROXY_ID, item.getProxyId());
        values.put(COLUMN_IDENTITY_ID, item.getIdentityId());
    }
}
