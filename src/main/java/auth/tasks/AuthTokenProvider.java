/*
 * Declares two asynchronous Task lookups: an auth token, optionally force-refreshed, and an id.
 */
package auth.tasks;

import com.google.android.gms.tasks.Task;

public interface AuthTokenProvider {
    Task fetchToken(boolean forceRefresh);
    Task getId();
}
