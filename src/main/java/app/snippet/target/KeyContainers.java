package app.snippet.target;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * Rows of the keychain and snippet lists.
 */
public final class KeyContainers {

    private KeyContainers() { }

    /**
     * Holds one of an SSH key (type 0), an identity (type 1), a snippet (type 2) or a snippet
     * package (type 3); the other fields stay null.
     */
    public static final class KeyEntry {
        public final SshKeyDBModel sshKey;
        public final Identity identity;
        public final SnippetItem snippet;
        public final PackageItem packageItem;
        private final int type;

        public KeyEntry(SshKeyDBModel sshKey) {
            this(0, sshKey, null, null, null);
        }

        public KeyEntry(Identity identity) {
            this(1, null, identity, null, null);
        }

        public KeyEntry(SnippetItem snippet) {
            this(2, null, null, snippet, null);
        }

        public KeyEntry(PackageItem packageItem) {
            this(3, null, null, null, packageItem);
        }

        private KeyEntry(int type, SshKeyDBModel sshKey, Identity identity, SnippetItem snippet, PackageItem packageItem) {
            this.type = type;
            this.sshKey = sshKey;
            this.identity = identity;
            this.snippet = snippet;
            this.packageItem = packageItem;
        }

        public int getType() {
            return type;
        }

        /** The SSH key of a key row, else null. */
        public SshKeyDBModel getKey() {
            return sshKey;
        }

        /** The vault of whatever the row holds; null for the personal vault. */
        public Long getEncryptedWith() {
            switch (type) {
                case 0: return sshKey.getEncryptedWith();
                case 1: return identity.getEncryptedWith();
                case 2: return snippet.getEncryptedWith();
                default: return packageItem.getEncryptedWith();
            }
        }
    }
}
