/*
 * Immutable pair of a typeface title and a file path, with equality, hash code and string form all
 * built from both fields. Neither field can be null, because the constructor rejects null values.
 */
package app.terminal.colorscheme;

import kotlin.jvm.internal.Intrinsics;

public final class TypefaceModel {
    private final String typefacePath;
    private final String typefaceTitle;

    /**
     * Takes the title first and the path second, and throws on a null for either.
     */
    public TypefaceModel(String typefaceTitle, String typefacePath) {
        Intrinsics.checkNotNullParameter(typefaceTitle, "typefaceTitle");
        Intrinsics.checkNotNullParameter(typefacePath, "typefacePath");
        this.typefaceTitle = typefaceTitle;
        this.typefacePath = typefacePath;
    }

    public final String getTypefacePath() {
        return this.typefacePath;
    }

    public final String getTypefaceTitle() {
        return this.typefaceTitle;
    }

    /**
     * Two models are equal only when both their titles and their paths are equal; null or any
     * other type gives false.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TypefaceModel)) {
            return false;
        }
        TypefaceModel typefaceModel = (TypefaceModel) other;
        if (!Intrinsics.areEqual(this.typefaceTitle, typefaceModel.typefaceTitle)) {
            return false;
        }
        if (Intrinsics.areEqual(this.typefacePath, typefaceModel.typefacePath)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Combines the title hash times 31 with the path hash, so models that are equal always
        // have the same hash; the fields are never null, so this cannot throw.
        return (this.typefaceTitle.hashCode() * 31) + this.typefacePath.hashCode();
    }

    public String toString() {
        return "TypefaceModel(typefaceTitle=" + this.typefaceTitle + ", typefacePath=" + this.typefacePath + ')';
    }
}
