/*
 * Reports whether the shared TermiusStorage currently holds an API key, counting any non-null
 * value returned by getApiKey as present.
 */
package app.lock;

import com.server.auditor.ssh.client.app.TermiusStorage;
import kotlin.jvm.internal.Intrinsics;

public final class ApiKeyChecker {
    private final TermiusStorage termiusStorage;

    public ApiKeyChecker(TermiusStorage termiusStorage) {
        Intrinsics.checkNotNullParameter(termiusStorage, "termiusStorage");
        this.termiusStorage = termiusStorage;
    }

    public final boolean hasApiKey() {
        return this.termiusStorage.getApiKey() != null;
    }
}
