package com.server.auditor.ssh.client.sftp;

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;

/**
 * The screen side of a file session: receives the outcome of each file command.
 */
public interface SftpSessionActionListener extends OnLibTermiusSftpSessionActionListener {
}
