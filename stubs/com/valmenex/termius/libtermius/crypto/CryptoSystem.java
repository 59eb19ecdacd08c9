// Stand-in for the terminal library's native CryptoSystem (libtermius crypto): secret-box
// encryption under one symmetric key, with the library's last-error convention (0 = no error).
package com.valmenex.termius.libtermius.crypto;

import java.util.Arrays;

public class CryptoSystem {
    private byte[] key;
    private int lastError;
    private boolean disposed;

    CryptoSystem(byte[] key, int error) {
        this.key = key;
        this.lastError = error;
    }

    public int getLastError() {
        return lastError;
    }

    public int getLastErrorAndDispose() {
        int error = lastError;
        dispose();
        return error;
    }

    /** Returns null and sets the last error when the system has no key. */
    public byte[] encrypt(byte[] data) {
        if (!checkReady(data)) {
            return null;
        }
        lastError = Crypto.ERROR_NONE;
        return Nacl.secretBox(key, data);
    }

    /** Returns null and sets the last error when the cipher text doesn't open under the key. */
    public byte[] decrypt(byte[] cipher) {
        if (!checkReady(cipher)) {
            return null;
        }
        byte[] plain = Nacl.secretBoxOpen(key, cipher);
        lastError = plain == null ? Crypto.ERROR_DECRYPT : Crypto.ERROR_NONE;
        return plain;
    }

    public void dispose() {
        if (key != null) {
            Arrays.fill(key, (byte) 0);
            key = null;
        }
        disposed = true;
    }

    byte[] key() {
        return key;
    }

    void setLastError(int error) {
        lastError = error;
    }

    boolean checkReady(byte[] input) {
        if (key == null) {
            // a system that failed to build keeps its build error
            if (disposed) {
                lastError = Crypto.ERROR_DISPOSED;
            }
            return false;
        }
        if (input == null) {
            lastError = Crypto.ERROR_INPUT;
            return false;
        }
        return true;
    }
}
