package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import java.util.List;

import app.selection.HostGroupSelection;

/**
 * Extends ConfigEditorView, so implementations must also satisfy every method declared there.
 */
public interface IdentityEditorView extends ConfigEditorView {

    void showKeyPicker();

    void showIdentityDeleted(Long identityId);

    void setLoading(boolean loading);

    void setLoadingVisible(boolean value);

    void setTitle2(String title);

    void setUser(String user);

    void setPass(String pass);

    void setPassword(String password);

    void setKeyName(String keyName);

    void setPassphrase(String pass);

    void setPrivateKey(String privateKey);

    void setPublicKey(String out);

    void setAgentChecked(boolean checked);

    void setProxyVisible(boolean visible);

    void setNoneSelected(boolean selected);

    /**
     * hasNoneSelection tells the view whether a "none" choice exists alongside the checked
     * provider.
     */
    void setSelectionChecked(HostGroupSelection checkedProvider, boolean hasNoneSelection);

    /**
     * The manual flag distinguishes a user choice from a value applied by the presenter, so
     * implementations can avoid feeding it back as a new edit.
     */
    void setAuthType(IdentityEditorLayout.AuthType authType, boolean manual);

    void setKeyType(IdentityEditorLayout.KeyType keyType, boolean manual);

    void setLabel(String label);

    void setNote(String note);

    /**
     * newIdentity lets the view treat a selection on a fresh identity differently from one being
     * edited.
     */
    void setProxySelected(Long proxyId, boolean newIdentity);

    void setPasswordVisible(boolean value);

    void setKeyVisible(boolean value);

    void setSshAgentVisible(boolean hasAgent);

    void setIdentitySelected(Long identityId, boolean newIdentity);

    void setCheckboxChecked(boolean value);

    void setDeleteVisible(boolean value);

    void setSaveVisible(boolean b);

    void setTitleVisible(boolean b);

    void showIdentityId(Long identityId);

    void showProxyId(Long proxyId);

    void setProxyMode(IdentityEditorLayout.ProxyMode proxy);

    void showProxy(Proxy cursor, Long proxyId);

    void showNoProxy();

    void setHost(String host);

    void setPort(String port);

    /**
     * length is passed separately from the port text, for example for placing the cursor after
     * setting it.
     */
    void setPortText(String port, int length);

    void setProxyList(List proxies);

    void setAddress(String address);
    void setUsername(String username);
}
