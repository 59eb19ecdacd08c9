/*
 * Wraps the list of authorized feature names as a value: two instances are equal and hash alike
 * exactly when their lists hold the same names in the same order.
 */
package account;

import java.util.List;
import java.util.Objects;

/**
 * Names of the features the account's plan authorizes.
 */
public final class AuthorizedFeatures {
    private final List<String> features;

    public AuthorizedFeatures(List<String> features) {
        // A null list throws a NullPointerException naming "features", so equals and hashCode can
        // use the field without checks.
        this.features = Objects.requireNonNull(features, "features");
    }

    public final List<String> getFeatures() {
        return this.features;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof AuthorizedFeatures && this.features.equals(((AuthorizedFeatures) obj).features));
    }

    @Override
    public int hashCode() {
        return this.features.hashCode();
    }

    @Override
    public String toString() {
        return "AuthorizedFeatures(features=" + this.features + ')';
    }
}
