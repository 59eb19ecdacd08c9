/*
 * Supplies the content lambda of one row in a list of shareable entities, as a Compose function of
 * RowScope, composer and change bits. The three captured values fix which section, which item and
 * which screen draw the row. drawRow picks the screen's row function by the section's kind, casts
 * the item to that kind's database model, and passes on the scope, the composer and part of the
 * change bits. invoke is the untyped entry that Compose calls.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Draws the content of one entity row of a share section: the screen's row for the kind of the
 * section, with the item at the row's index.
 */
final class ItemRowContent implements Function3 {
    /**
     * The section decides both the list the item comes from and, by its subtype, which row
     * function draws it.
     */
    final SetupTalmeLioShareEntitiesSectionType sectionType;
    final SetupTalmeLioEntitiesToShareScreen screen;
    /**
     * Position in the section's items; it must be within the list's range, or the get in drawRow
     * throws.
     */
    final int index;

    ItemRowContent(SetupTalmeLioShareEntitiesSectionType sectionType, SetupTalmeLioEntitiesToShareScreen screen, int index) {
        this.sectionType = sectionType;
        this.screen = screen;
        this.index = index;
    }

    public final void drawRow(RowScope rowScope, Composer composer, int changed) {
        // When the change bits allow it and the composer is skipping, the whole row group is
        // skipped and nothing is read from the section.
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // The item is read each time the row is drawn, so the row shows whatever the list holds at
        // this index now. For example, a Hosts section with index 2 draws its third HostDBModel.
        Object item = sectionType.getItems().get(index);
        int flags = changed & 0xe;
        // Each branch's cast relies on the section's list holding that kind's model; any other
        // type throws ClassCastException. A section of none of these eight kinds draws nothing.
        if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.Hosts) {
            SetupTalmeLioEntitiesToShareScreen.access$HostItemContent(screen, rowScope, (HostDBModel) item, composer, flags);
        } else if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.Groups) {
            SetupTalmeLioEntitiesToShareScreen.access$GroupItemContent(screen, rowScope, (GroupDBModel) item, composer, flags);
        } else if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.Snippets) {
            SetupTalmeLioEntitiesToShareScreen.access$SnippetItemContent(screen, rowScope, (SnippetDBModel) item, composer, flags);
        } else if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.SnippetPackages) {
            SetupTalmeLioEntitiesToShareScreen.access$SnippetPackageItemContent(screen, rowScope, (SnippetPackageDBModel) item, composer, flags);
        } else if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.PortForwardings) {
            SetupTalmeLioEntitiesToShareScreen.access$PortForwardingItemContent(screen, rowScope, (RuleDBModel) item, composer, flags);
        } else if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.Identities) {
            SetupTalmeLioEntitiesToShareScreen.access$IdentityItemContent(screen, rowScope, (IdentityDBModel) item, composer, flags);
        } else if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.SshKeys) {
            SetupTalmeLioEntitiesToShareScreen.access$SshKeyItemContent(screen, rowScope, (SshKeyDBModel) item, composer, flags);
        } else if (sectionType instanceof SetupTalmeLioShareEntitiesSectionType.KnownHosts) {
            SetupTalmeLioEntitiesToShareScreen.access$KnownHostItemContent(screen, rowScope, (KnownHostsDBModel) item, composer, flags);
        }
    }

    @Override
    public Object invoke(Object rowScope, Object composer, Object changed) {
        // Compose passes the change bits boxed, hence the Number unboxing; the call returns Unit.
        drawRow((RowScope) rowScope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
