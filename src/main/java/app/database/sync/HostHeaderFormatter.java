/*
 * Builds the second line of a host row. buildSubtitle passes each part to append in a fixed order:
 * the prefix, then one or two connection-type labels, then the identity's username. append drops
 * null or empty parts and writes the separator only when something is already in the builder, so
 * the result never starts or ends with a comma.
 */
package app.database.sync;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;

import app.connection.ConnectionType;

/**
 * The second line of a host row: how the host connects and as whom, for example "ssh, root" or
 * "ssh, telnet". The text passed in goes first, separated from the rest by a comma.
 */
public final class HostHeaderFormatter {

    private static final String SEPARATOR = ", ";

    public SpannableStringBuilder buildSubtitle(Host host, String prefix) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, prefix);
        ConnectionType type = host.getType();
        // both_ssh_telnet adds two labels; a type not listed here adds no label.
        switch (type) {
            case ssh:
                append(builder, "ssh");
                break;
            case telnet:
                append(builder, "telnet");
                break;
            case both_ssh_telnet:
                append(builder, "ssh");
                append(builder, "telnet");
                break;
            case local:
                append(builder, "local");
                break;
            default:
                break;
        }
        // Only a pure telnet host reads the telnet identity, and every other type reads the SSH
        // one. For example, an empty prefix, both_ssh_telnet and the SSH username root give "ssh,
        // telnet, root".
        ConnectionRemoteProperties properties =
                type == ConnectionType.telnet ? host.getTelnetProperties() : host.getSshProperties();
        if (properties != null) {
            Identity identity = properties.getIdentity();
            if (identity != null) {
                append(builder, identity.getUsername());
            }
        }
        return builder;
    }

    private static void append(SpannableStringBuilder builder, String part) {
        // An empty prefix or a missing username is skipped, so no dangling separator is left
        // behind.
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(SEPARATOR);
        }
        builder.append(part);
    }
}
