package com.server.auditor.ssh.client.models.viewitems;

import java.net.URI;

/**
 * A port forwarding rule as the rules list shows and filters it: its label, the host it forwards
 * through, a description of the forwarding, the host's URI, whether its session is running and
 * the vault key it is encrypted with (null for unshared rules).
 */
public class PFRuleViewItem {

    private final long id;
    private final String label;
    private final String host;
    private final String description;
    private final URI uri;
    private final boolean active;
    private final Long encryptedWith;

    public PFRuleViewItem(long id, String label, String host, String description, URI uri,
                          boolean active, Long encryptedWith) {
        this.id = id;
        this.label = label;
        this.host = host;
        this.description = description;
        this.uri = uri;
        this.active = active;
        this.encryptedWith = encryptedWith;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getHost() {
        return host;
    }

    public String getDescription() {
        return description;
    }

    public URI getUri() {
        return uri;
    }

    public boolean isActive() {
        return active;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }
}
