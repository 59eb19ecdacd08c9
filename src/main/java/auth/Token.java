/*
 * Wraps one token string as a value whose equality, hash and text form depend only on that string,
 * using a null-tolerant comparison helper.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

public class Token {
    private String token;

    public Token(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Token)) {
            return false;
        }
        Token token = (Token) obj;
        return Objects.equal(this.token, token.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
