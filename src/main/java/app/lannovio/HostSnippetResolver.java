/*
 * Wraps hostSnippetResolver as a two-argument Kotlin function bound to a LannoVioDialog, which
 * stores it and later calls it with local and remote ids.
 */
package app.lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class HostSnippetResolver extends FunctionReferenceImpl implements Function2 {
    HostSnippetResolver(
            Object obj) {
        super(2, obj, LannoVioDialog.class,
                "hostSnippetResolver", "hostSnippetResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }
    /**
     * The cast requires the bound receiver to be a LannoVioDialog.
     */
    public final void resolve(Long lid, Long rid) {
        LannoVioDialog.resolveHostSnippet((LannoVioDialog) this.receiver,
                lid, rid);
    }
    @Override
    public Object invoke(Object p1, Object p2) {
        resolve((Long) p1, (Long) p2);
        return Unit.INSTANCE;
    }
}
