/*
 * Holds the Android Context passed at construction; the constructor's null check throws on a null
 * argument. The nested Companion declares nothing beyond its constructors.
 */
package app.accounts;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplicationContextHolder {
    public static final Companion Companion = new Companion(null);
    public static final int $stable;
    private final Context applicationContext;

    public ApplicationContextHolder(Context applicationContext) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        this.applicationContext = applicationContext;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        $stable = 8;
    }
}
