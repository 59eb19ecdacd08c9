package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * Posted on the event bus when the sync server answered a request as unauthorized.
 */
public final class UnauthorizedApiResponseEvent {
}
