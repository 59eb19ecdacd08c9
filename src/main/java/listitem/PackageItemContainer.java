/*
 * List entry of type 2 wrapping one PackageItem. equals, hashCode and toString all delegate to
 * that item, so two containers are equal exactly when their PackageItem objects are equal by
 * PackageItem.equals.
 */
package listitem;

import com.server.auditor.ssh.client.models.PackageItem;

import kotlin.jvm.internal.Intrinsics;

public final class PackageItemContainer extends ListItemContainer {
    private final PackageItem packageItem;

    public PackageItemContainer(PackageItem packageItem) {
        super(2, null);
        Intrinsics.checkNotNullParameter(packageItem, "packageItem");
        this.packageItem = packageItem;
    }

    public final PackageItem getPackageItem() {
        return this.packageItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof PackageItemContainer) && Intrinsics.areEqual(this.packageItem, ((PackageItemContainer) obj).packageItem);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.packageItem.hashCode();
    }

    @Override
    public String toString() {
        // The prefix is PackageContainer rather than the class name, followed by the PackageItem's
        // own toString.
        return "PackageContainer(packageItem=" + this.packageItem + ")";
    }
}
