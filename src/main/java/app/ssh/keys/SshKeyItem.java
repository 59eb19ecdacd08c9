/*
 * Captures how a stored SSH key appears in a list row, taken from its database model at
 * construction, with an empty key type shown as "Unknown". Building an item also queries the
 * certificate adapter for the key's id, so each item costs one lookup. Only the selected flag can
 * change afterwards.
 */
package app.ssh.keys;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.di.ServiceContainer;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyItem {
    private final String biometricAlias;
    private int idInDatabase;
    private String label;
    private String keyType;
    private boolean selected;
    private boolean shared;
    private Long encryptedWith = null;

    public SshKeyItem(@NonNull SshKeyDBModel sshKeyDBModel) {
        // The long database id is narrowed to int, so ids beyond the int range lose their high
        // bits.
        this.idInDatabase = (int) sshKeyDBModel.getIdInDatabase();
        this.label = sshKeyDBModel.getLabel();
        keyType = sshKeyDBModel.getKeyType();
        // Covers both null and empty key types.
        if (TextUtils.isEmpty(keyType)) {
            keyType = "Unknown";
        }

        this.shared = sshKeyDBModel.isShared();
        this.biometricAlias = sshKeyDBModel.getBiometricAlias();
        this.encryptedWith = sshKeyDBModel.getEncryptedWith();
        // Selected: the key has a certificate (the list row adds ", certificate" to its type).
        this.selected = !ServiceContainer.getInstance().getSshCertificateDBAdapter()
                .getCertificatesBySshKeyId(sshKeyDBModel.getIdInDatabase()).isEmpty();
    }

    public String getBiometricAlias() {
        return biometricAlias;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public int getIdInDatabase() {
        return idInDatabase;
    }

    public String getLabel() {
        return label;
    }

    public String getKeyType() {
        return keyType;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShared() {
        return shared;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
