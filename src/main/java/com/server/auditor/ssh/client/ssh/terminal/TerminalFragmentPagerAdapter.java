/*
 * Keeps the terminal pager's pages in step with the session manager's terminal sessions. The
 * adapter holds an ordered copy of their ids and makes one session fragment per id. It records
 * each fragment it puts on screen by session id, so callers can reach it from a page position. The
 * copy changes only in refresh, which then makes the pager ask getItemPosition where each existing
 * fragment went, dropping those whose session is no longer listed.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.util.ArrayList;
import java.util.List;

/** The terminal screen's pages: one TerminalSessionFragment per live terminal session. */
public class TerminalFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page i shows the session at index i. This is a snapshot, so sessions opened or closed since
     * the last refresh are not reflected until refresh runs again.
     */
    private final List<Integer> sessionIds = new ArrayList<>();
    /**
     * Keyed by session id rather than by position, so entries stay right when pages shift after a
     * refresh.
     */
    private final SparseArray<TerminalSessionFragment> fragments = new SparseArray<>();

    public TerminalFragmentPagerAdapter(FragmentManager fragmentManager) {
        // Only the page on screen is resumed; the other pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        sessionIds.addAll(SessionManager.getInstance().getTerminalSessionIds());
    }

    /** Takes the current list of live terminal sessions. */
    public void refresh() {
        sessionIds.clear();
        sessionIds.addAll(SessionManager.getInstance().getTerminalSessionIds());
        notifyDataSetChanged();
    }

    /** The page of the session with this id; -1 when there is none. */
    public int getPosition(int sessionId) {
        return sessionIds.indexOf(sessionId);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TerminalSessionFragment.newInstance(sessionIds.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class may hand back a fragment restored from saved state instead of calling
        // getItem, so the map is filled here, where both paths meet.
        TerminalSessionFragment fragment = (TerminalSessionFragment) super.instantiateItem(container, position);
        fragments.put(fragment.getSessionId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        TerminalSessionFragment fragment = (TerminalSessionFragment) object;
        // A newer fragment for the same session may already be stored; only an entry that still
        // points at this instance is removed.
        if (fragments.get(fragment.getSessionId()) == fragment) {
            fragments.remove(fragment.getSessionId());
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = sessionIds.indexOf(((TerminalSessionFragment) object).getSessionId());
        // For example, with sessions [4, 7, 9], closing 7 and refreshing gives [4, 9]. The
        // fragment of 9 moves to page 1, and the fragment of 7 gets POSITION_NONE and is removed.
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return sessionIds.size();
    }

    /** The fragment shown on this page; null while the page is not made. */
    public TerminalSessionFragment getSessionFragment(int position) {
        // Out-of-range positions, such as -1 from getPosition, give null instead of throwing.
        if (position < 0 || position >= sessionIds.size()) {
            return null;
        }
        return fragments.get(sessionIds.get(position));
    }

    /** The session's alias, or its host when it has none. */
    public String getTabTitle(int position) {
        if (position < 0 || position >= sessionIds.size()) {
            return "";
        }
        ActiveConnection connection = SessionManager.getInstance().getActiveConnection(sessionIds.get(position));
        if (connection == null) {
            return "";
        }
        return TextUtils.isEmpty(connection.getAlias()) ? connection.getHost() : connection.getAlias();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitle(position);
    }
}
