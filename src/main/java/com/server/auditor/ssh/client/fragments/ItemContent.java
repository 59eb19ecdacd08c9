package com.server.auditor.ssh.client.fragments;

import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;

import e0.m_2;
import e0.p_2;

import fq.l_2;
import fq.r_2;

import gq.u_2;

import java.util.List;
import java.util.Set;

import sp.n0_2;

import u.c_2;

/**
 * Draws one item row of an expanded section inside a lazy indexed list.
 */
public final class ItemContent extends u_2 implements r_2 {
    final List items;
    final SetupTalmeLioEntitiesToShareScreen screen;
    final SetupTalmeLioShareEntitiesSectionType sectionType;
    final boolean expanded;
    final Set selectedIndices;
    final boolean enabled;
    final l_2 onItemClick;

    public ItemContent(List list, SetupTalmeLioEntitiesToShareScreen screen, SetupTalmeLioShareEntitiesSectionType setupTalmeLioShareEntitiesSectionType, boolean expanded, Set selectedIndices, boolean enabled, l_2 onItemClick) {
        super(4);
        this.items = list;
        this.screen = screen;
        this.sectionType = setupTalmeLioShareEntitiesSectionType;
        this.expanded = expanded;
        this.selectedIndices = selectedIndices;
        this.enabled = enabled;
        this.onItemClick = onItemClick;
    }

    public final void drawItem(c_2 $this$items, int index, m_2 composer, int it) {
        int $dirty = it;
        // Parameters whose change state is unknown are checked here: 4 or 2 for the scope, 32 or
        // 16 for the index.
        if ((it & 6) == 0) {
            $dirty |= composer.Q($this$items) ? 4 : 2;
        }
        if ((it & 0x30) == 0) {
            $dirty |= composer.d(index) ? 32 : 16;
        }
        // With both parameters known unchanged, 0x93 masked to 146, the row is skipped if the
        // composer allows it.
        if (($dirty & 0x93) == 146 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-1091073711, $dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)");
            }
            Object obj = this.items.get(index);
            // Keeps only the scope and index bits, which are forwarded to the child call.
            int flags = $dirty & 0x70 | $dirty & 0xE;
            SyncableModel item = (SyncableModel) obj;
            composer.R(-1845457266);
            SetupTalmeLioEntitiesToShareScreen setupTalmeLioEntitiesToShareScreen = this.screen;
            int totalCount = this.sectionType.getItems().size();
            boolean isExpanded = this.expanded;
            // Selection is looked up by index, so the set must hold row positions, not item
            // identities.
            boolean selected = this.selectedIndices.contains(index);
            boolean isEnabled = this.enabled;
            composer.R(633214436);
            boolean callbackChanged = composer.Q(this.onItemClick);
            // The index counts as changed when its bits are uncertain and the composer reports a
            // change, or when already marked changed.
            boolean indexChanged = ((flags & 0x70) ^ 0x30) > 32 && composer.d(index) || (flags & 0x30) == 32;
            Object value = composer.y();
            // The click action is rebuilt only if the callback or index changed or nothing is
            // stored, so each row keeps a stable lambda.
            if (callbackChanged | indexChanged || value == m_2.a.a()) {
                value = new ItemClickAction(this.onItemClick, index);
                composer.p(value);
            }
            fq.a_2 onClick = (fq.a_2) value;
            composer.L();
            SetupTalmeLioEntitiesToShareScreen.renderSelectableSection(setupTalmeLioEntitiesToShareScreen, totalCount, index, isExpanded, selected, isEnabled, onClick, m0.c_2.e(1444088225, true, new ItemRowContent(this.sectionType, this.screen, index), composer, 54), composer, flags & 0x70 | 0x180000);
            composer.L();
            if (p_2.H()) {
                p_2.P();
            }
        }
    }

    @Override
    public Object f(Object object, Object object2, Object object3, Object object4) {
        this.drawItem((c_2) object, ((Number) object2).intValue(), (m_2) object3, ((Number) object4).intValue());
        return n0_2.a;
    }
}
