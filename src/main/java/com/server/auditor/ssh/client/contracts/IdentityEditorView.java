/*
 * Declares the callbacks a presenter uses to drive an identity editor screen. Setter methods push
 * field text, visibility flags, checkbox state and auth-type state into the view. The show and
 * open methods ask the view to display pickers, other editors or the result of a deletion. Because
 * it extends ConfigEditorView, an implementer must also satisfy that contract. The interface holds
 * no state and declares no required call order.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import java.util.List;

import kotlin.Pair;

import vaultflow.VaultFlowData;

public interface IdentityEditorView extends ConfigEditorView {

    void showKeyPicker();

    /**
     * The id is a boxed Long, so the type admits null, and what a null id means is left to the
     * implementer.
     */
    void showIdentityDeleted(Long identityId);

    void setLoading(boolean loading);

    void setLoadingVisible(boolean value);

    void setIdentityTitle(String title);

    void setPasswordText(String password);

    void setPassphraseText(String passphrase);

    void setKeyPrivateVisible(String groupTitle);

    void setKeyName(String keyName);

    void setPassphrase(String pass);

    void setPrivateKey(String privateKey);

    void setPublicKey(String out);

    void setAgentChecked(boolean checked);

    void setProxyVisible(boolean visible);

    void setNoneSelected(boolean selected);

    void setSelectionChecked(VaultFlowData checkedProvider, boolean hasNoneSelection);

    /**
     * Both auth-type setters pair the new state with a manual flag, so an implementation receives
     * both values in one call.
     */
    void setAuthType(IdentityEditorLayout.AuthTypeState authType, boolean manual);

    void setAuthTypeIcon(IdentityEditorLayout.AuthTypeIconState keyType, boolean manual);

    void setLabel(String label);

    void setNote(String note);

    /**
     * The boolean sits beside a boxed Long id, so an implementation can be told to open a new
     * identity even when the id is null.
     */
    void showIdentityPicker(Long proxyId, boolean newIdentity);

    void setPasswordVisible(boolean value);

    void setKeySectionVisible(boolean value);

    void setSshAgentVisible(boolean hasAgent);

    void showSshKeyPicker(Long identityId, boolean newIdentity);

    void setCheckboxChecked(boolean value);

    void setDeleteVisible(boolean value);

    void setIdentitySectionVisible(boolean b);

    void setTitleVisible(boolean b);

    void showIdentityId(Long identityId);

    void showStartupSnippet(Long proxyId);

    void setIdentityMode(IdentityEditorLayout.IdentityMode proxy);

    void showProxy(Proxy cursor, Long proxyId);

    void openCharsetPicker();

    void openColorSchemePicker();

    void openCreateVariableScreen();

    void setHost(String host);

    void setPort(String port);

    void showEnvironmentVariableEditor(String port, int length);

    /**
     * Each chain entry arrives as a kotlin Pair of two strings, read through getFirst and
     * getSecond.
     */
    void setHostChainList(List<Pair<String, String>> proxies);

    void setCredentialsMode(String address);
    void setUsername(String username);
}
