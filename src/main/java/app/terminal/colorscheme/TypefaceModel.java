package app.terminal.colorscheme;

import gq.Intrinsics;

/**
 * Immutable pair of a typeface title and path; both are required non-null by the constructor.
 */
public final class TypefaceModel {
    private final String typefacePath;
    private final String typefaceTitle;

    public TypefaceModel(String typefaceTitle, String typefacePath) {
        Intrinsics.f(typefaceTitle, "typefaceTitle");
        Intrinsics.f(typefacePath, "typefacePath");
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
     * Two models are equal only when both title and path match.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TypefaceModel)) {
            return false;
        }
        TypefaceModel typefaceModel = (TypefaceModel) other;
        if (!Intrinsics.a(this.typefaceTitle, typefaceModel.typefaceTitle)) {
            return false;
        }
        if (Intrinsics.a(this.typefacePath, typefaceModel.typefacePath)) {
            return true;
        }
        return false;
    }

    /**
     * Combines the same two fields compared in equals, title first, so equal models hash alike.
     */
    public int hashCode() {
        return (this.typefaceTitle.hashCode() * 31) + this.typefacePath.hashCode();
    }

    public String toString() {
        return "TypefaceModel(typefaceTitle=" + this.typefaceTitle + ", typefacePath=" + this.typefacePath + ')';
    }
}
