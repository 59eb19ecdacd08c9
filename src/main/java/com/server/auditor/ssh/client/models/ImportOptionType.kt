package com.server.auditor.ssh.client.models

/** A source hosts can be imported from in the quick-import list. */
sealed class ImportOptionType {
    data object AWS : ImportOptionType()
    data object CSV : ImportOptionType()
    data object DigitalOcean : ImportOptionType()
    data object MobaXTerm : ImportOptionType()
    data object PuTTY : ImportOptionType()
    data object SecureCRT : ImportOptionType()
    data object SshConfig : ImportOptionType()
}
