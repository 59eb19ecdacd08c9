/*
 * List entry of type 3 holding a tag title. equals and hashCode use only that title, so entries
 * with the same title compare equal.
 */
package listitem;

import kotlin.jvm.internal.Intrinsics;

public final class TagContainer extends ListItemContainer {
    private final String tagTitle;

    /**
     * tagTitle must be non-null; an empty string is accepted.
     */
    public TagContainer(String tagTitle) {
        super(3, null);
        Intrinsics.checkNotNullParameter(tagTitle, "tagTitle");
        this.tagTitle = tagTitle;
    }

    public final String getTagTitle() {
        return this.tagTitle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof TagContainer) && Intrinsics.areEqual(this.tagTitle, ((TagContainer) obj).tagTitle);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.tagTitle.hashCode();
    }

    @Override
    public String toString() {
        return "TagContainer(tagTitle=" + this.tagTitle + ")";
    }
}
