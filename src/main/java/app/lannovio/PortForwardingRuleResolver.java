package app.lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin function reference to portForwardingRuleResolver, bound to a LannoVioDialog receiver.
 * It is stored as the dialog's resolver and called with (localId, remoteId).
 */
final class PortForwardingRuleResolver extends FunctionReferenceImpl implements Function2 {
    PortForwardingRuleResolver(
            Object obj) {
        super(2, obj, LannoVioDialog.class,
                "portForwardingRuleResolver", "portForwardingRuleResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }
    public final void resolve(Long lid, Long rid) {
        LannoVioDialog.resolvePortForwardingRule((LannoVioDialog) this.receiver,
                lid, rid);
    }
    @Override
    public Object invoke(Object p1, Object p2) {
        // The arguments are cast to Long, so callers must pass Long values or null. Any other type
        // throws ClassCastException.
        resolve((Long) p1, (Long) p2);
        return Unit.INSTANCE;
    }
}
