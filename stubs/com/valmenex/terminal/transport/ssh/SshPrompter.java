// Stand-in for the terminal library's questions to the user while an SSH session is set up: whether
// to trust the server's host key, and the answers to the server's password prompts. Both are asked
// on the connecting thread and wait for the answer.
package com.valmenex.terminal.transport.ssh;

public interface SshPrompter {
    /** publicKey is the key's OpenSSH line ("ssh-ed25519 AAAA..."), as known hosts keep it. */
    boolean trustHostKey(String host, String keyType, String fingerprint, String publicKey);

    /** The answer typed for the server's prompt; null when the user gives none. */
    String askPassword(String prompt);

    /** A key to log in with, as {private key, passphrase}, when the target has no credentials; null for none. */
    String[] chooseKey();
}
