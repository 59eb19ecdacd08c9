package com.server.auditor.ssh.client.navigation;

public final class CurrencyFormatter {

    public static final CurrencyFormatter INSTANCE = new CurrencyFormatter();

    private CurrencyFormatter() {
    }

    /**
     * Joins with no separator, so "$" and "9.99" give "$9.99". Null arguments are rejected.
     */
    public final String formatPrice(String currency, String value) {
        gq.Intrinsics.f(currency, "currency");
        gq.Intrinsics.f(value, "value");
        return currency + value;
    }
}
