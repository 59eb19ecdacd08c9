/*
 * Joins a currency string and a value string with no separator and no number parsing, so "$" and
 * "9.99" give "$9.99".
 */
package com.server.auditor.ssh.client.navigation;

public final class CurrencyFormatter {

    public static final CurrencyFormatter INSTANCE = new CurrencyFormatter();

    private CurrencyFormatter() {
    }

    public final String formatPrice(String currency, String value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currency, "currency");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        return currency + value;
    }
}
