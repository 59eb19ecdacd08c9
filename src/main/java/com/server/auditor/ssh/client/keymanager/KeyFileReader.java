package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a private key file opened with the app into a key to import: the file's name as its
 * label and its text as the private key. The public key and passphrase are left for the editor.
 */
public class KeyFileReader {

    /** Key files are small; anything larger is not a key. */
    private static final long MAX_KEY_FILE_SIZE = 64 * 1024;

    public SshKeyDBModel readKey(String path) throws IOException {
        File file = new File(path);
        if (file.length() > MAX_KEY_FILE_SIZE) {
            throw new IOException("Not a key file: " + file.getName());
        }
        String privateKey = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (privateKey.trim().isEmpty()) {
            throw new IOException("Empty key file: " + file.getName());
        }
        return new SshKeyDBModel(file.getName(), null, privateKey, null);
    }
}
