/*
 * Supplies the run-snippet pager's pages and titles from one list that setFragments replaces as a
 * whole before telling the pager to refresh. The superclass is given the resume-only-current
 * behavior, so only the page on screen is resumed.
 */
package app.snippet.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the run-snippet screen: the hosts tab, then the options tab.
 */
final class TargetPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles by position: index 0 for the hosts tab, 1 for the options tab; any later page has no
     * entry here.
     */
    private static final int[] TITLES = {R.string.snippet_target_tab_hosts, R.string.snippet_target_tab_options};
    private final List<Fragment> fragments = new ArrayList<>();

    TargetPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    void setFragments(List<Fragment> pages) {
        fragments.clear();
        fragments.addAll(pages);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position with no page yet, for example before setFragments has run, throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions at or past TITLES.length, such as a third page at 2, get null instead of an
        // out-of-range index.
        return position < TITLES.length ? TermiusApplication.getTermiusAppContext().getString(TITLES[position]) : null;
    }
}
