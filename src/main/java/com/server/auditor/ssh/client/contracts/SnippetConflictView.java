/*
 * Declares the Moxy view contract for a snippet editor that can run into package conflicts. A
 * presenter toggles progress, keyboard and field state through it, and reports deleted snippets or
 * packages. It also passes conflict data on to a conflict display as ids, a package name, two
 * entity arrays and a string.
 */
package com.server.auditor.ssh.client.contracts;

import android.text.Editable;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData;

import moxy.MvpView;

import app.selection.HostGroupSelection;

public interface SnippetConflictView extends MvpView {
    void showProgress();
    void hideProgress();
    void clearFields();
    void showEmptyState();
    /**
     * Snippet and package deletion take boxed Long ids that may be null, unlike the primitive long
     * in showPackageId and openConflicts.
     */
    void showSnippetDeleted(Long snippetId);
    void showPackageDeleted(Long packageId);
    void showDiscardDialog();
    void showKeyboard();
    void hideKeyboard();

    void finishWithResult();
    /**
     * openConflicts and showConflicts take the same five argument types in the same order, and
     * only the name of the final string differs.
     */
    void openConflicts(
            long mainSnippetId,
            String conflictedPackageName,
            ConflictsArgData[] values,
            SourceEntitiesArgData[] sourceEntitiesArgData,
            String customCipherParam
    );

    void showPackageId(long packageId);
    void showPackageDetails(SnippetPackageDBModel snippetPackageDBModel, String password);
    void showConflicts(long mainSnippetId, String conflictedPackageName, ConflictsArgData[]conflictsArgData, SourceEntitiesArgData[] sourceEntitiesArgData, String password);

    void showSaveButton();
    void showSelection(HostGroupSelection selection);
    /**
     * Name and content arrive as a mutable android.text.Editable rather than a String.
     */
    void setNameText(Editable s);
    void setContentText(Editable s);
    void showSnippetId(Long snippetId);
    void setBackVisible(boolean visible);
    void showHelp(HelpItem helpItem);
    void showHelpDialog(HelpItem helpItem);
    void setCommandEnabled(boolean enabled, Long connectorButtonVisible);
    void showSelectionDialog(HostGroupSelection selection);
}
