// Stand-in for the terminal library's connection flow request: the options of the connection the
// flow screen shows progress and prompts for.
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

public final class InfoActivityRequest {
    private final SshOptions sshOptions;

    public InfoActivityRequest(SshOptions sshOptions) {
        this.sshOptions = sshOptions;
    }

    public SshOptions getSshOptions() {
        return sshOptions;
    }
}
