/*
 * Value holder for a billing period's two bounds, kept as the server's text rather than parsed
 * dates; equality and hash use both bounds.
 */
package account;

import java.util.Objects;

/**
 * The billing period an account or subscription is in, as the server's date-time texts.
 */
public final class CurrentPeriod {
    private final String from;
    private final String until;

    public CurrentPeriod(String from, String until) {
        // Null bounds are rejected here, so equals and hashCode never meet a null field.
        this.from = Objects.requireNonNull(from, "from");
        this.until = Objects.requireNonNull(until, "until");
    }

    public final String getFrom() {
        return this.from;
    }

    public final String getUntil() {
        return this.until;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CurrentPeriod)) {
            return false;
        }
        CurrentPeriod other = (CurrentPeriod) obj;
        return this.from.equals(other.from) && this.until.equals(other.until);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the usual 31 multiplier, so the order of the bounds matters
        // to the result.
        return this.from.hashCode() * 31 + this.until.hashCode();
    }

    @Override
    public String toString() {
        return "CurrentPeriod(from=" + this.from + ", until=" + this.until + ')';
    }
}
