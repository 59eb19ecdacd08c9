/*
 * Base class of the list entries, holding only an int type code fixed at construction; the
 * subclasses here use 0 for TipContainer, 1 for CreatePackageItem, 2 for PackageItemContainer and
 * 3 for TagContainer.
 */
package listitem;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ListItemContainer {
    public static final Companion Companion = new Companion(null);
    private final int type;

    public ListItemContainer(int type, DefaultConstructorMarker marker) {
        this(type);
    }

    public final int getType() {
        return this.type;
    }

    private ListItemContainer(int type) {
        this.type = type;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
