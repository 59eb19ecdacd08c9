/*
 * Lets the user pick hosts and groups on which to run a snippet, inside a selection-only host list
 * driven by an action mode. Item clicks toggle selection, and the run button turns the selected
 * rows into host ids, expanding groups through the database, and hands them to the
 * SelectionListener together with the close-after-run switch state. The last run's ids are kept in
 * a static list shared by all instances, which feeds a restore button held in a ViewSwitcher that
 * alternates with the run button. bindButtons has to be called before onCreateView, which reads
 * the restore button's parent, and the switch too when a snippet is set.
 */
package app.snippet.target;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

import app.quaviria.BaseHostsFragment;
import app.quaviria.CheckedChangeListener;
import app.quaviria.ContainerItem;
import app.quaviria.GroupItem;
import app.quaviria.HostItem;
import app.connection.ConnectionType;
import app.di.ServiceContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetRunHostsFragment extends BaseHostsFragment {
    /**
     * Static, so the ids outlive this fragment and are seen by every instance; filled by
     * runSnippetOnSelected and emptied by clearSelection or removeSelectedHost.
     */
    private static final List<Long> selectedHostIds = new ArrayList<>();

    private MaterialSwitch closeAfterRunSwitch;
    /**
     * Lets onResume restore the snippet's saved hosts only once per instance.
     */
    private boolean firstResume = true;
    private DismissCallback actionCallback;
    private SnippetItem snippetItem;
    private SnippetTargetFragment.SelectionListener selectionListener;
    private Button runButton;
    private Button restoreButton;
    private ViewSwitcher buttonSwitcher;
    /**
     * Set when the run action ends action mode, so onDestroyActionMode leaves the bottom panel and
     * buttons alone.
     */
    private boolean selectionFinished = false;

    private void showRunButtonIfSelected() {
        // The switcher has two children; getNextView returning the run button means the restore
        // button is showing, so showNext swaps to run.
        if (adapter.getSelectedCount() > 0 && buttonSwitcher
                .getNextView() == runButton) {
            buttonSwitcher.showNext();
        }
    }

    private void onRestoreClicked(View view) {
        // Each saved id toggles every host row with that id; the loop stops at the first id with
        // no matching row, so later ids stay unselected.
        for (Long id : selectedHostIds) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                ContainerItem item = (ContainerItem) items.get(i);
                if (item.getType() != ContainerItem.TYPE_HOST) {
                    continue;
                }
                Host host = ((HostItem) item).getHost();
                if (host.getId() == id) {
                    adapter.toggleSelection(i);
                    found = true;
                }
            }
            if (!found)
                break;
        }
        // Action mode starts only when something got selected and it is not already running.
        if (adapter.getSelectedCount() > 0 && !actionModeHelper.isActive()) {
            adapter.notifyDataSetChanged();
            actionModeHelper.start((AppCompatActivity) requireActivity(), this);
        }
        ((ViewSwitcher) view.getParent()).showNext();
    }

    private void runSnippetOnSelected(View view) {
        // Reads false when no switch was set.
        boolean tryOpenSession = closeAfterRunSwitch != null && closeAfterRunSwitch.isChecked();
        List<Integer> checkedPositions = adapter.getSelectedPositions();
        ArrayList<Integer> selectedHostIds = new ArrayList<>();
        // Host rows add their own id; any other row is treated as a group and adds the database
        // ids of all hosts in it. Ids are cast to int, so values beyond the int range wrap.
        for (int pos : checkedPositions) {
            ContainerItem item = (ContainerItem) items.get(pos);
            if (item.getType() == ContainerItem.TYPE_HOST) {
                selectedHostIds.add((int) ((HostItem) item).getHost().getId());
            } else {
                List<HostDBModel> hosts = ServiceContainer.getInstance()
                        .getHostDBAdapter().getItemsListByGroupId(((GroupItem) item).getGroup().getIdInDatabase());
                for (HostDBModel host : hosts) {
                    selectedHostIds.add((int) host.getIdInDatabase());
                }
            }
        }
        // The shared saved list is replaced only when this run collected at least one id, so an
        // empty run keeps the previous saved ids.
        if (selectedHostIds.size() > 0) {
            SnippetRunHostsFragment.selectedHostIds.clear();
            for (int id : selectedHostIds) {
                SnippetRunHostsFragment.selectedHostIds.add((long) id);
            }
        }

        // Set before finishing action mode, because finishing calls onDestroyActionMode, which
        // checks this flag.
        selectionFinished = true;
        if (actionModeHelper.isActive()) {
            actionModeHelper.getActionMode().finish();
        }
        this.selectionListener.b(tryOpenSession, selectedHostIds);
    }

    private void showBottomPanel() {
        actionCallback.onConfirm();
    }

    private void hideBottomPanel() {
        actionCallback.onDismiss();
    }

    private void onRunClicked(View view) {
        // Without pro access only a single selected row may run; a single group row counts as one
        // even though it may expand to many hosts.
        if (AppStorage.getInstance().hasProAccess()) {
            runSnippetOnSelected(view);
        } else {
            if (adapter.getSelectedPositions().size() == 1) {
                runSnippetOnSelected(view);
            } else {
                OnboardingActivity.Companion.start(requireActivity(), 119);
            }
        }
    }

    public static void removeSelectedHost(long id) {
        // Removes one occurrence of the id; an id not in the list changes nothing.
        if (selectedHostIds.contains(id)) {
            selectedHostIds.remove(id);
        }
    }

    /**
     * On first resume, re-checks hosts that still have a run record for this snippet whose status
     * is not deleted. The rows must already be loaded, so it is posted to the recycler view.
     */
    private void restoreSnippetSelection() {
        // The filter is built as text from the snippet_id and status column names, so snippetItem
        // must be set before the first resume.
        List<SnippetHostDBModel> runners = ServiceContainer.getInstance().getSnippetHostDBAdapter()
                .getItemList(String.format("%s=%s and %s!=%s", "snippet_id",
                        snippetItem.getId(), "status", SyncableModel.STATUS_DELETED));
        for (SnippetHostDBModel model : runners) {
            for (int i = 0; i < items.size(); i++) {
                ContainerItem item = (ContainerItem) items.get(i);
                if (item.getType() != ContainerItem.TYPE_HOST) {
                    continue;
                }
                Host host = ((HostItem) item).getHost();
                if (host.getId() == model.getHostId()) {
                    adapter.toggleSelection(i);
                }
            }
        }
        // Any matching record, even one with no row on screen, starts action mode and swaps the
        // restore button for the run button.
        if (runners.size() > 0) {
            if (!actionModeHelper.isActive()) {
                actionModeHelper.start((AppCompatActivity) requireActivity(), this);
            }
            adapter.notifyDataSetChanged();
            if (buttonSwitcher
                    .getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    private void selectHost(int position, CheckedChangeListener listener) {
        // toggleSelection returning false means nothing changed, so the listener and action mode
        // are left as they were.
        if (adapter.toggleSelection(position)) {
            showRunButtonIfSelected();
            listener.onCheckedChanged(adapter.isSelected(position),
                    adapter.isAllSelected());
            if (adapter.getSelectedCount() == 0) {
                // Deselecting the last row ends action mode; otherwise invalidate makes
                // onPrepareActionMode refresh the title and run button text.
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        }
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        // A position no longer in items is ignored through the caught IndexOutOfBoundsException.
        try {
            ContainerItem item = (ContainerItem) items.get(position);
            // Outside action mode a group click opens the group; inside it the group row is
            // toggled like a host. A host click starts action mode first if needed.
            if (item.getType() == ContainerItem.TYPE_GROUP) {
                if (!actionModeHelper.isActive()) {
                    openGroup(((GroupItem) item).getGroup().getIdInDatabase());
                } else {
                    selectHost(position, listener);
                }
            } else {
                if (!actionModeHelper.isActive()) {
                    actionModeHelper.start((AppCompatActivity) requireActivity(), this);
                }
                selectHost(position, listener);
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    public void initControls() {
        super.initControls();
        listControls.setFabVisibilityCondition(() -> true);
        listControls.setHideCallback(given -> true);
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        // A long click acts exactly like a click and is always reported as handled.
        onItemClick(position, listener);
        return true;
    }

    @Override
    protected boolean isSelectionOnly() {
        return true;
    }

    @Override
    protected boolean showsAddButton() {
        // The base result is discarded; this list never shows an add button.
        super.showsAddButton();
        return false;
    }

    public void clearSelection() {
        selectedHostIds.clear();
        actionModeHelper.clear();
    }

    public void collapseMenuActionView() {
        if (searchMenuItem != null && searchMenuItem.hasCollapsibleActionView()) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Creating action mode attaches the run-button panel through the callback.
        actionCallback.onConfirm();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Top and bottom padding both use the recycler_padding_top dimension.
        int horizontalPadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        adapter.setSelectionEnabled(true);

        if (snippetItem != null) {
            closeAfterRunSwitch.setChecked(snippetItem.isCloseAfterRun());
        }

        buttonSwitcher =
                (ViewSwitcher) restoreButton.getParent();
        // With saved ids, the panel is shown after layout and the restore button shows the count,
        // adding s for more than one, so 3 ids give 3 and s; with none, the run button is brought
        // to the front.
        if (selectedHostIds.size() > 0) {
            recyclerView.post(this::showBottomPanel);
            String plural = selectedHostIds.size() > 1 ? "s" : "";
            restoreButton.setText(getString(R.string.restore_previous_selection_count_host,
                    selectedHostIds.size(), plural));
        } else {
            if (buttonSwitcher
                    .getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }

        return layout;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        collapseMenuActionView();
        // Ending action mode without running hides the panel after 200 ms when no ids are saved,
        // or brings the restore button back when some are; with no view and nothing saved, nothing
        // happens.
        if (!selectionFinished) {
            View root = getView();
            if (root != null && selectedHostIds.size() == 0) {
                root.postDelayed(this::hideBottomPanel, 200);
            } else if (selectedHostIds.size() > 0) {
                if (buttonSwitcher.getNextView() == restoreButton) {
                    buttonSwitcher.showNext();
                }
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selected = adapter.getSelectedPositions();
        int count = selected.size();
        mode.setTitle(getString(R.string.d_selected, selected.size()));
        // Picks the singular string for exactly one selected row and the plural one otherwise, so
        // 2 rows give run_snippet_on_targets formatted with 2.
        String text = String.format(getString(count == 1 ?
                R.string.run_snippet_on_target : R.string.run_snippet_on_targets), count);
        runButton.setText(text);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            recyclerView.post(this::restoreSnippetSelection);
            // Cleared after posting so later resumes keep the user's current selection.
            firstResume = false;
        }
    }

    public void bindButtons(final Button runButton, final Button resultsButton) {
        // Can be called again on the same buttons, replacing their click listeners, as the parent
        // does when the hosts page is shown again.
        this.runButton = runButton;
        this.restoreButton = resultsButton;
        runButton.setOnClickListener(view ->
                onRunClicked(view));
        this.restoreButton.setOnClickListener(view ->
                onRestoreClicked(view));
    }

    /**
     * Переключатель, будет ли закрываться окошко после выполнения сниппета.
     *
     * @param closeAfterRunSwitch и правда переключатель
     */
    public void setCloseAfterRunSwitch(MaterialSwitch closeAfterRunSwitch) {
        this.closeAfterRunSwitch = closeAfterRunSwitch;
    }

    /**
     * Речь про сабмит кнопка в нижней части экрана
     *
     * @param callback колбек для запуска на конирм
     */
    public void setActionCallback(DismissCallback callback) {
        this.actionCallback = callback;
    }

    @Override
    protected List loadHosts() {
        List hosts = super.loadHosts();
        Iterator iterator = hosts.iterator();
        while (iterator.hasNext()) {
            Host host = (Host) iterator.next();
            // Java precedence groups this as a non-ssh, non-none type, or no SSH properties, or
            // mosh enabled; such hosts are kept only when their group has an SSH config id.
            if (!host.getType().equals(ConnectionType.ssh)
                    && !host.getType().equals(ConnectionType.none)
                    || host.getSshProperties() == null || host.getSshProperties().isUseMosh()
            ) {
                GroupDBModel groupDBModel = host.getGroup();
                if (groupDBModel == null) {
                    iterator.remove();
                } else if (groupDBModel.getSshConfigId() == null) {
                    iterator.remove();
                }
            }
        }
        return hosts;
    }

    public void setSelectionListener(SnippetTargetFragment.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }
}
