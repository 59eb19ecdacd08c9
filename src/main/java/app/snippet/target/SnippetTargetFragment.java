/*
 * Hosts a two-page pager, hosts first and snippet options second, with tabs and a bottom container
 * shared by both pages. The container holds a close-after-run panel and a panel of run and restore
 * buttons that the child fragments add and remove through one shared TargetPanelCallback. On page
 * changes the listener moves the run button between the two child fragments and clears the saved
 * host selection when leaving the hosts page. setSelectionListener must be called before the view
 * is created, because the listener reference is handed to both children during setup.
 */
package app.snippet.target;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;

import snippetoptions.SnippetOptionsFragment;

import app.screens.ListLoadingHost;

import app.databinding.CloseAfterRunBinding;
import app.databinding.SnippetRunButtonsBinding;
import app.databinding.SnippetTargetBinding;
import app.navigation.BottomAppBarFabController;

import java.util.ArrayList;
import java.util.List;

/**
 * Фрагмент с выбором хостов и закладкой с настройками, группировщик.
 */
public final class SnippetTargetFragment extends Fragment implements ListLoadingHost {
    /**
     * Both child fragments are created with this fragment and kept for its lifetime, so setSnippet
     * can reach them before any view exists.
     */
    private final SnippetRunHostsFragment hostsFragment = new SnippetRunHostsFragment();
    private final SnippetOptionsFragment optionsFragment = new SnippetOptionsFragment();
    private final TargetPageChangeListener pageChangeListener = new TargetPageChangeListener();
    private final TargetPanelCallback panelCallback = new TargetPanelCallback();
    private TabLayout tabLayout;
    private SelectionListener selectionListener;
    private SnippetTargetBinding topBinding;
    private SnippetRunButtonsBinding snippetBinding;
    private CloseAfterRunBinding bottomBinding;

    private void setupViews() {
        // Both bindings are inflated before the child setup calls, which pass their switch and
        // buttons to the children; only the close-after-run panel is added now, and the buttons
        // panel waits for the panel callback.
        bottomBinding = CloseAfterRunBinding.inflate(
                getLayoutInflater(), topBinding.bottomContainer, false);
        snippetBinding = SnippetRunButtonsBinding.inflate(
                getLayoutInflater(), topBinding.bottomContainer, false);
        topBinding.bottomContainer.addView(bottomBinding.getRoot());
        bindFragmentCallbacks();
        setupHostsFragment();
        showDialog();
        setupPager();
        // Tabs are linked after the pager gets its adapter, so they take their count and titles
        // from it.
        setupTabs();
    }

    private void showDialog() {
        BottomAppBarFabController controller = new BottomAppBarFabController();
        controller.bind(requireActivity());
        controller.showAll();
    }

    private void setupHostsFragment() {
        hostsFragment.setActionCallback(panelCallback);
        hostsFragment.setCloseAfterRunSwitch(bottomBinding.closeAfterRunSwitch);
        hostsFragment.bindButtons(snippetBinding.runButton, snippetBinding.restoreButton);
        hostsFragment.setSelectionListener(selectionListener);
    }

    private void setupTabs() {
        // The tab layout lives in the activity, not in this fragment's view.
        tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(topBinding.viewPager);
    }

    private void bindFragmentCallbacks() {
        optionsFragment.setActionCallback(panelCallback);
        optionsFragment.setRunButton(snippetBinding.runButton);
        optionsFragment.setSelectionListener(selectionListener);
    }

    private void setupPager() {
        TargetPagerAdapter adapter = new TargetPagerAdapter(
                getChildFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(hostsFragment);
        fragments.add(optionsFragment);
        adapter.setFragments(fragments);
        topBinding.viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        topBinding = SnippetTargetBinding.inflate(inflater, container, false);
        setupViews();
        return topBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unlinks the activity's tab layout from this fragment's pager before the bindings are
        // dropped.
        tabLayout.setupWithViewPager(null);
        topBinding = null;
        bottomBinding = null;
        snippetBinding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        tabLayout.setVisibility(View.VISIBLE);
        topBinding.viewPager.addOnPageChangeListener(pageChangeListener);
        // Every start resets to the hosts page.
        topBinding.viewPager.setCurrentItem(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity's tab layout is hidden while this fragment is stopped.
        tabLayout.setVisibility(View.GONE);
        topBinding.viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setSnippet(SnippetItem item) {
        optionsFragment.setSnippetItem(item);
        hostsFragment.setSnippetItem(item);
    }

    /**
     * Переключает нижнюю панель при смене вкладки.
     */
    private class TargetPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                // Leaving page 0 removed all panel views, so the close-after-run panel is
                // reinserted at the top when it has no parent.
                if (bottomBinding.getRoot().getParent() == null) {
                    topBinding.bottomContainer.addView(
                            bottomBinding.getRoot(), 0);
                }
                topBinding.bottomContainer.setVisibility(View.VISIBLE);
                optionsFragment.onHostsPageSelected();
                // Gives the run and restore buttons' click handling back to the hosts fragment
                // after the options page took the run button.
                hostsFragment.bindButtons(snippetBinding.runButton, snippetBinding.restoreButton);
            } else {
                hostsFragment.collapseMenuActionView();
                // Leaving the hosts page removes both panels, hides the container and clears the
                // static saved host ids.
                topBinding.bottomContainer.removeAllViews();
                topBinding.bottomContainer.setVisibility(View.GONE);
                hostsFragment.clearSelection();
                optionsFragment.setRunButton(snippetBinding.runButton);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Коллбэк для фрагментов сниппета, Что делать, если панелька внизу исчезает, или появляется.
     */
    private class TargetPanelCallback implements DismissCallback {
        @Override
        public void onConfirm() {
            // The null check ignores calls after onDestroyView; the buttons panel is added only
            // while no bottom_snippet_container view is found in the container.
            if (topBinding != null
                    && topBinding.bottomContainer.findViewById(R.id.bottom_snippet_container)
                    == null) {
                topBinding.bottomContainer.setVisibility(View.VISIBLE);
                topBinding.bottomContainer.addView(snippetBinding.getRoot());
            }
        }

        @Override
        public void onDismiss() {
            if (topBinding != null) {
                // The container stays visible while another child, such as the close-after-run
                // panel, remains.
                if (topBinding.bottomContainer.getChildCount() > 0) {
                    topBinding.bottomContainer.removeView(snippetBinding.getRoot());
                }
                if (topBinding.bottomContainer.getChildCount() == 0) {
                    topBinding.bottomContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Коллбэк с выбранными хостами.
     */
    public interface SelectionListener {
        void a(ArrayList<Integer> listOfSelectedHostId);

        void b(boolean z, ArrayList<Integer> associateHostIds);
    }
}
