/*
 * Draws the header row of one expandable section in the share-selection list. drawHeader first
 * maps the section type to a drawable and a localized title. It then emits a column node by hand
 * that holds an optional 10 dp gap and the shared section header. The header is fed the selected
 * count, a checkbox state that the screen derives from total versus selected items, and the click
 * and long-click callbacks given at construction. The expanded flag picks the background shape,
 * and invoke adapts the generic three-argument function to drawHeader.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.compose.foundation.layout.SizeKt;

import androidx.compose.ui.graphics.vector.ImageVector;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.CompositionLocalMap;

import kotlin.jvm.functions.Function3;

import androidx.compose.ui.unit.Dp;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.res.VectorResources_androidKt;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScopeInstance;

import app.talmelio.ui.TalmeLioSectionHeaderKt;

import androidx.compose.foundation.lazy.LazyItemScope;
import compose.mangled.Mangled;

final class ExpandableSectionHeader implements Function3 {
    /**
     * Section whose subtype picks the icon and title, and whose item list gives the total that is
     * passed on for the checkbox state.
     */
    final SetupTalmeLioShareEntitiesSectionType sectionType;
    /**
     * Position of this section in the list. Zero suppresses the leading gap.
     */
    final int index;
    final SetupTalmeLioEntitiesToShareScreen screen;
    /**
     * Number of selected items in this section. It is shown by the header and paired with the
     * total to get the checkbox state.
     */
    final int selectedCount;
    /**
     * Chooses the corner shape of the header background and is forwarded to the header.
     */
    final boolean expanded;
    final boolean enabled;
    /**
     * Forwarded unchanged to the header together with onLongClick.
     */
    final kotlin.jvm.functions.Function0 onClick;
    final kotlin.jvm.functions.Function0 onLongClick;

    ExpandableSectionHeader(SetupTalmeLioShareEntitiesSectionType sectionType, int index, SetupTalmeLioEntitiesToShareScreen screen, int selectedCount, boolean expanded, boolean enabled, kotlin.jvm.functions.Function0 onClick, kotlin.jvm.functions.Function0 onLongClick) {
        this.sectionType = sectionType;
        this.index = index;
        this.screen = screen;
        this.selectedCount = selectedCount;
        this.expanded = expanded;
        this.enabled = enabled;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
    }

    public final void drawHeader(LazyItemScope $this$item, Composer composer, int it) {
        Pair iconAndTitle;
        String title;
        int icon;
        Intrinsics.checkNotNullParameter($this$item, "$this$item");
        // When the flags report an unchanged scope and the composer allows skipping, the previous
        // header is kept and no resources are read.
        if ((it & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1146725252, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.expandableSectionHeader.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:453)");
            }
            SetupTalmeLioShareEntitiesSectionType setupTalmeLioShareEntitiesSectionType = this.sectionType;
            // Each subtype branch reads its title inside its own replace group, so a change of
            // section type replaces that group instead of reusing another branch's slot.
            if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Groups) {
                composer.startReplaceGroup(-1785381194);
                int n = R.drawable.ic_group;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_groups, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Hosts) {
                composer.startReplaceGroup(-1785122034);
                int n = R.drawable.ic_gradient_host;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_hosts, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Snippets) {
                composer.startReplaceGroup(-1784852272);
                int n = R.drawable.ic_snippets;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_snippets, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.SnippetPackages) {
                composer.startReplaceGroup(-1784577023);
                int n = R.drawable.ic_snippet_package;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_snippet_packages, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.PortForwardings) {
                composer.startReplaceGroup(-1784287421);
                int n = R.drawable.menu_portforward;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_port_forwardings, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Identities) {
                composer.startReplaceGroup(-1784005042);
                int n = R.drawable.ic_identity;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_identities, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.SshKeys) {
                composer.startReplaceGroup(-1783736427);
                int n = R.drawable.ic_key;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_ssh_keys, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.KnownHosts) {
                composer.startReplaceGroup(-1783471160);
                int n = R.drawable.ic_gradient_host;
                String string = StringResources_androidKt.stringResource(R.string.expandable_section_known_hosts, composer, 6);
                iconAndTitle = new Pair(n, string);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(1882069026);
                composer.endReplaceGroup();
                throw new NoWhenBranchMatchedException();
            }
            // The first element of the pair is the drawable resource id and the second is the
            // already-resolved title.
            icon = ((Number) iconAndTitle.getFirst()).intValue();
            title = (String) iconAndTitle.getSecond();
            int sectionIndex = this.index;
            SetupTalmeLioEntitiesToShareScreen setupTalmeLioEntitiesToShareScreen = this.screen;
            SetupTalmeLioShareEntitiesSectionType setupTalmeLioShareEntitiesSectionType2 = this.sectionType;
            int count = this.selectedCount;
            boolean isExpanded = this.expanded;
            boolean isEnabled = this.enabled;
            kotlin.jvm.functions.Function0 clickAction = this.onClick;
            kotlin.jvm.functions.Function0 longClickAction = this.onLongClick;
            Modifier.Companion modifier = Modifier.Companion;
            // Column policy that stacks children from the top and aligns them to the start edge.
            androidx.compose.ui.layout.MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(androidx.compose.foundation.layout.Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
            int compositeKeyHash = androidx.compose.runtime.ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(composer, modifier);
            androidx.compose.ui.node.ComposeUiNode.Companion uiNode = androidx.compose.ui.node.ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 factory = uiNode.getConstructor();
            // The applier must be a Compose applier. Otherwise invalidApplier throws before any
            // node is touched.
            if (!(composer.getApplier() instanceof androidx.compose.runtime.Applier)) {
                androidx.compose.runtime.ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            // On first composition a layout node is created from the factory. On later runs the
            // existing node is reused, and only its properties are updated below.
            if (composer.getInserting()) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Composer updater = Mangled.Updater_constructor_impl(composer);
            Mangled.Updater_set_impl(updater, measurePolicy, uiNode.getSetMeasurePolicy());
            Mangled.Updater_set_impl(updater, localMap, uiNode.getSetResolvedCompositionLocals());
            kotlin.jvm.functions.Function2 setHash = uiNode.getSetCompositeKeyHash();
            // The composite key hash is written only when the node is new or the stored hash
            // differs, so unchanged recompositions skip that update.
            if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
                updater.updateRememberedValue(compositeKeyHash);
                updater.apply(compositeKeyHash, setHash);
            }
            Mangled.Updater_set_impl(updater, materializedModifier, uiNode.getSetModifier());
            ColumnScopeInstance columnScope = ColumnScopeInstance.INSTANCE;
            composer.startReplaceGroup(-532984974);
            // The gap goes above every section after the first. Sections are therefore separated
            // by 10 dp, and the list starts flush with no gap above section 0.
            if (sectionIndex > 0) {
                androidx.compose.foundation.layout.SpacerKt.Spacer(Mangled.SizeKt_height_3ABfNKs(modifier, Mangled.Dp_constructor_impl(10.0f)), composer, 6);
            }
            composer.endReplaceGroup();
            // Expanded headers round only the top corners
            TalmeLioSectionHeaderKt.expandableSectionHeader(VectorResources_androidKt.vectorResource(ImageVector.Companion, icon, composer, 6), title, isEnabled, isExpanded, 450, SetupTalmeLioEntitiesToShareScreen.access$getCheckboxState(setupTalmeLioEntitiesToShareScreen, setupTalmeLioShareEntitiesSectionType2.getItems().size(), count), count, clickAction, longClickAction, Mangled.BackgroundKt_background_bw27NRU(Mangled.PaddingKt_padding_VpY3zN4$default(modifier, androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.colorSetupTalmeLioExpandableContentBackground, composer, 6), isExpanded ? Mangled.RoundedCornerShapeKt_RoundedCornerShape_a9UjIt4$default(SetupTalmeLioEntitiesToShareScreen.getIconSize(), SetupTalmeLioEntitiesToShareScreen.getIconSize(), 0.0f, 0.0f, 12, null) : Mangled.RoundedCornerShapeKt_RoundedCornerShape_0680j_4(SetupTalmeLioEntitiesToShareScreen.getIconSize())), composer, 0x180000, 0);
            // Closes the column node opened by startReusableNode. The two calls must pair, or the
            // composer's node tree gets out of step.
            composer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    /**
     * Adapts the generic call by casting the scope and composer and unboxing the flags before
     * delegating to drawHeader.
     */
    @Override
    public Object invoke(Object object, Object object2, Object object3) {
        this.drawHeader((LazyItemScope) object, (Composer) object2, ((Number) object3).intValue());
        return Unit.INSTANCE;
    }
}
