// Stand-in for the terminal library's native certificate info: what an OpenSSH certificate says.
package com.valmenex.termius.libtermius;

public final class SshCertificateInfo {
    private final long validBefore;

    SshCertificateInfo(long validBefore) {
        this.validBefore = validBefore;
    }

    /** End of validity in seconds since the epoch (0xffffffffffffffff: forever). */
    public long getValidBefore() {
        return validBefore;
    }
}
