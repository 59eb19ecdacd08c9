/*
 * Reads snippets from the local database and sends snippet writes to the sync API. The methods
 * have a coroutine shape but complete without suspending. Reads return database models directly,
 * and writes return Unit once the API adapter call returns.
 */
package app.sync2;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** @noinspection unused*/
public final class SnippetRepository {

    private final SnippetDBAdapter snippetDBAdapter;
    private final SnippetApiAdapter snippetApiAdapter;

    public @Nullable Object getLocalSnippets(@NotNull Continuation $completion) {
        List<SnippetDBModel> snippets = snippetDBAdapter.getItemListWhichNotDeleted();
        // Throws if the adapter returns null, so callers always get a list.
        Intrinsics.checkNotNullExpressionValue(snippets, "getItemListWhichNotDeleted(...)");
        return snippets;
    }

    public @Nullable Object getSnippetByLabel(String label, @NotNull Continuation $completion) {
        // The adapter result is returned without the null check that getLocalSnippets applies.
        return snippetDBAdapter.getDBItemByLabel(label);
    }

    /**
     * The only difference from putSnippet is postItem versus putItem. Neither method updates the
     * local database here.
     */
    public @Nullable Object postSnippet(SnippetDBModel snippetDBModel, @NotNull Continuation $completion) {
        snippetApiAdapter.postItem(snippetDBModel);
        return Unit.INSTANCE;
    }

    public @Nullable Object putSnippet(SnippetDBModel snippetDBModel, @NotNull Continuation $completion) {
        snippetApiAdapter.putItem(snippetDBModel);
        return Unit.INSTANCE;
    }

    public SnippetRepository(SnippetDBAdapter snippetDBAdapter, SnippetApiAdapter snippetApiAdapter) {
        Intrinsics.checkNotNullParameter(snippetDBAdapter, "snippetDBAdapter");
        Intrinsics.checkNotNullParameter(snippetApiAdapter, "snippetApiAdapter");
        this.snippetDBAdapter = snippetDBAdapter;
        this.snippetApiAdapter = snippetApiAdapter;
    }
}
