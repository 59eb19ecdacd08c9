// Stand-in for the terminal library's security-key info: the application (relying party) a
// FIDO SSH key is registered for and the key's flags (0x01: user presence required).
package com.valmenex.termius.libtermius;

public final class SKKeyInfo {
    private final String application;
    private final int flags;

    public SKKeyInfo(String application, int flags) {
        this.application = application;
        this.flags = flags;
    }

    public String getApplication() {
        return application;
    }

    public int getFlags() {
        return flags;
    }
}
