/*
 * Loads every completion entry from the local database. The method has a coroutine shape but
 * returns the list directly, without suspending.
 */
package app.sync2;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** @noinspection unused*/
public final class CompletionItemsLoader {

    public @Nullable Object getCompletionItems(@NotNull Continuation $completion) {
        List<CompletionDBModel> completions = completionDBAdapter.getItemList(null);
        // The adapter result must be non-null, or this check throws before the list reaches the
        // caller.
        Intrinsics.checkNotNullExpressionValue(completions, "getItemList(...)");
        return completions;
    }

    private final CompletionDBAdapter completionDBAdapter;

    public CompletionItemsLoader(@NotNull CompletionDBAdapter completionDBAdapter) {
        Intrinsics.checkNotNullParameter(completionDBAdapter, "completionDBAdapter");
        this.completionDBAdapter = completionDBAdapter;
    }
}
