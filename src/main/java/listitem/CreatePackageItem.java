/*
 * List entry of type 1 that carries the name for a new package. Equality and hashing use only that
 * name, so two entries with the same name compare equal.
 */
package listitem;

import kotlin.jvm.internal.Intrinsics;

public final class CreatePackageItem extends ListItemContainer {
    private final String packageName;

    public CreatePackageItem(String packageName) {
        super(1, null);
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CreatePackageItem) && Intrinsics.areEqual(this.packageName, ((CreatePackageItem) obj).packageName);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode();
    }

    @Override
    public String toString() {
        // Prints with the prefix CreatePackageContainer, not the class name.
        return "CreatePackageContainer(packageName=" + this.packageName + ")";
    }
}
