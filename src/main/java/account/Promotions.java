/*
 * Wraps the list of active promotion names as a value compared and hashed by the list's contents
 * and order.
 */
package account;

import java.util.List;
import java.util.Objects;

/**
 * Names of the promotions running for the account.
 */
public final class Promotions {
    private final List<String> active;

    public Promotions(List<String> active) {
        // A null list throws a NullPointerException with the message "active" and is never stored.
        this.active = Objects.requireNonNull(active, "active");
    }

    public final List<String> getActive() {
        return this.active;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Promotions && this.active.equals(((Promotions) obj).active));
    }

    @Override
    public int hashCode() {
        return this.active.hashCode();
    }

    @Override
    public String toString() {
        return "Promotions(active=" + this.active + ')';
    }
}
