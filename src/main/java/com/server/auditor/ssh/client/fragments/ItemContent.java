/*
 * Renders one row of an indexed lazy list for a share section. drawItem works out change flags for
 * the scope and the index, looks up whether the index is selected, and remembers an
 * ItemClickAction for that index. It then places row content built from section, screen and index
 * inside the screen's selectable container. invoke unboxes the index and flags and forwards them.
 */
package com.server.auditor.ssh.client.fragments;

import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.Set;

import kotlin.Unit;

import androidx.compose.foundation.lazy.LazyItemScope;

public final class ItemContent extends Lambda implements Function4 {
    final List items;
    final SetupTalmeLioEntitiesToShareScreen screen;
    final SetupTalmeLioShareEntitiesSectionType sectionType;
    final boolean expanded;
    final Set selectedIndices;
    final boolean enabled;
    final Function1 onItemClick;

    public ItemContent(List list, SetupTalmeLioEntitiesToShareScreen screen, SetupTalmeLioShareEntitiesSectionType setupTalmeLioShareEntitiesSectionType, boolean expanded, Set selectedIndices, boolean enabled, Function1 onItemClick) {
        super(4);
        this.items = list;
        this.screen = screen;
        this.sectionType = setupTalmeLioShareEntitiesSectionType;
        this.expanded = expanded;
        this.selectedIndices = selectedIndices;
        this.enabled = enabled;
        this.onItemClick = onItemClick;
    }

    public final void drawItem(LazyItemScope $this$items, int index, Composer composer, int it) {
        int $dirty = it;
        // When the caller left the scope bits unset, the composer is asked: 4 means changed and 2
        // means same. The index uses the same scheme with 32 and 16.
        if ((it & 6) == 0) {
            $dirty |= composer.changed($this$items) ? 4 : 2;
        }
        if ((it & 0x30) == 0) {
            $dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skips the row when both inputs are known unchanged and the composer allows skipping.
        if (($dirty & 0x93) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1091073711, $dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)");
            }
            Object obj = this.items.get(index);
            int flags = $dirty & 0x70 | $dirty & 0xE;
            SyncableModel item = (SyncableModel) obj;
            composer.startReplaceGroup(-1845457266);
            SetupTalmeLioEntitiesToShareScreen setupTalmeLioEntitiesToShareScreen = this.screen;
            int totalCount = this.sectionType.getItems().size();
            boolean isExpanded = this.expanded;
            // Selection is looked up by the list index, so selectedIndices holds positions within
            // this section's list.
            boolean selected = this.selectedIndices.contains(index);
            boolean isEnabled = this.enabled;
            composer.startReplaceGroup(633214436);
            boolean callbackChanged = composer.changed(this.onItemClick);
            // Decoding the index bits works as follows. 0x20 becomes 0x10 after the xor, so the
            // second test decides and yields true. 0x10 yields false. 0x00 becomes 0x30, which is
            // above 32, so the composer is asked.
            boolean indexChanged = ((flags & 0x70) ^ 0x30) > 32 && composer.changed(index) || (flags & 0x30) == 32;
            Object value = composer.rememberedValue();
            // The action is rebuilt only when the callback or the index changed, or when nothing
            // is stored yet. Otherwise the same object is passed down again.
            if (callbackChanged | indexChanged || value == Composer.Companion.getEmpty()) {
                value = new ItemClickAction(this.onItemClick, index);
                composer.updateRememberedValue(value);
            }
            kotlin.jvm.functions.Function0 onClick = (kotlin.jvm.functions.Function0) value;
            composer.endReplaceGroup();
            SetupTalmeLioEntitiesToShareScreen.access$SelectableSectionContainer(setupTalmeLioEntitiesToShareScreen, totalCount, index, isExpanded, selected, isEnabled, onClick, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(1444088225, true, new ItemRowContent(this.sectionType, this.screen, index), composer, 54), composer, flags & 0x70 | 0x180000);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object object, Object object2, Object object3, Object object4) {
        this.drawItem((LazyItemScope) object, ((Number) object2).intValue(), (Composer) object3, ((Number) object4).intValue());
        return Unit.INSTANCE;
    }
}
