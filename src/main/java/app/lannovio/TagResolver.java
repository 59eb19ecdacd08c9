package app.lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Bound function reference to tagResolver. The receiver passed to the constructor must be a
 * LannoVioDialog.
 */
final class TagResolver extends FunctionReferenceImpl implements Function2 {
    TagResolver(
            Object obj) {
        super(2, obj, LannoVioDialog.class,
                "tagResolver", "tagResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }
    public final void resolve(Long lid, Long rid) {
        LannoVioDialog.resolveTag((LannoVioDialog) this.receiver, lid, rid);
    }
    @Override
    public Object invoke(Object p1, Object p2) {
        // The arguments must be Long or null, otherwise the casts throw. The result is always
        // Unit.
        resolve((Long) p1, (Long) p2);
        return Unit.INSTANCE;
    }
}
