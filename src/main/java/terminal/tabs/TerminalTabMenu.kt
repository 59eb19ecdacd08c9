/*
 * Drives the terminal tab strip under a root view: tab colours, the per-tab option menu, the
 * quick-connect add button and binding the tab layout to a pager. refreshTabIndicators inflates or
 * reuses each tab's custom view and wires its option button. On the selected tab, that button
 * opens a ListPopupWindow whose entries come from buildMenuItems. A chosen entry goes to
 * onTabMenuItemSelected, which matches it against the stored titles and either opens a dialog or
 * acts through the session managers. The only open popup is held in tabPopup and cleared when it
 * is dismissed. A pager must be attached before refreshTabIndicators can find any tabs.
 */
package terminal.tabs

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ListPopupWindow
import androidx.viewpager.widget.ViewPager
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.ssh.terminal.TerminalFragmentPagerAdapter
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import com.server.auditor.ssh.client.widget.TerminalTabLayout
import adapters.ColorSchemeAdapter
import app.analytics.AvoAnalytics
import app.connection.ConnectionType
import app.dialogs.DialogBuilder
import app.hostmenu.FeatureFlags2
import app.hostmenu.PopupWindowUtils
import app.hostmenu.SharedStateHolder
import app.hostmenu.ThemeUtils
import app.terminalsession.TerminalSession
import app.terminal2.TerminalColorScheme
import app.terminal2.TerminalThemeManager

/**
 * Built once per terminal screen; the constructor resolves theme colours and menu titles from the
 * root view's context, shows the quick-connect views, and hides the tab views again when neither
 * pro mode nor the free tabs flag is on.
 */
class TerminalTabMenu(rootViewGroup: ViewGroup, terminalFragmentViewPagerAdapter: TerminalFragmentPagerAdapter,
                      terminalSchemesRepository: TerminalThemeManager){

    private val rootView: ViewGroup
    private val fragmentAdapter: TerminalFragmentPagerAdapter
    private val schemesRepository: TerminalThemeManager
    /**
     * Non-null only while a tab menu is open: it is set when the menu is built and reset by the
     * dismiss listener, and menu selections are ignored while it is null.
     */
    private var tabPopup: ListPopupWindow? = null
    private val connectHelper = FeatureFlags2()
    /**
     * Used as the label and icon colour of unselected tabs in refreshTabIndicators;
     * inactiveTabColor is their background colour.
     */
    private val activeTabTextColor: Int
    private val inactiveTabColor: Int
    /**
     * These titles are both the visible menu labels and the keys that onTabMenuItemSelected
     * matches with when, which takes the first branch whose title equals the chosen entry.
     */
    private val cloneTabTitle: String
    private val colorSchemeTitle: String
    private val changePageTitle: String
    private val closeTitle: String
    /**
     * Only stored and returned by this class; nothing here reads it to change visibility.
     */
    private var keepTabsVisible = false

    init {
        rootView = rootViewGroup
        fragmentAdapter = terminalFragmentViewPagerAdapter
        schemesRepository = terminalSchemesRepository
        activeTabTextColor = ThemeUtils.resolveThemeColor(rootViewGroup.context, R.attr.terminalTabTextColor)
        inactiveTabColor = ThemeUtils.resolveThemeColor(rootViewGroup.context, R.attr.terminalTabInactiveColor)
        cloneTabTitle = rootViewGroup.context.getString(R.string.clone_tab)
        colorSchemeTitle = rootViewGroup.context.getString(R.string.chooseColorScheme)
        changePageTitle = rootViewGroup.context.getString(R.string.change_page_title_menu_item)
        closeTitle = rootViewGroup.context.getString(R.string.close)
        // These two views are shown first because setTabsVisibility, called just below, may hide
        // them again along with the tabs.
        rootViewGroup.findViewById<View>(
            R.id.terminal_quick_connect_layout
        )!!.visibility = View.VISIBLE
        rootViewGroup.findViewById<View>(
            R.id.terminal_quick_connect_shadow
        )!!.visibility = View.VISIBLE
        // Tabs are hidden only when both checks fail; either pro mode or the flag alone keeps them
        // visible.
        if (!AppStorage.getInstance().isProModeActive() && !connectHelper.isFreeSnippetsAndTabsEnabled) {
            setTabsVisibility(View.GONE)
        }
    }

    /**
     * Serial connections get no clone entry, so a serial tab gets three entries (scheme, rename,
     * close) and any other type, null included, gets four; menu positions therefore shift by one
     * between the two cases.
     */
    private fun buildMenuItems(connectionType: ConnectionType?): ArrayList<String> {
        val data = ArrayList<String>()
        if (connectionType !== ConnectionType.serial) {
            data.add(cloneTabTitle)
        }
        data.add(colorSchemeTitle)
        data.add(changePageTitle)
        data.add(closeTitle)

        return data
    }

    /**
     * Does nothing when the position has no tab or the tab has no custom view yet, which is the
     * case before refreshTabIndicators has inflated it.
     */
    private fun updateTabColors(position: Int, tabColor: Int, textColor: Int) {
        val tabLayout = rootView.findViewById<TabLayout>(R.id.terminal_tab_layout)!!
        val tab = tabLayout.getTabAt(position)
        if (tab != null) {
            val tabView = tab.customView
            if (tabView != null) {
                // The search runs inside the tab's custom view, so it finds the inner decor view
                // and not the outer TabLayout that shares the same id.
                val tabDecorView = tabView.findViewById<TerminalTabLayout>(R.id.terminal_tab_layout)!!
                val tabLabel = tabDecorView.findViewById<TextView>(R.id.tab_label)!!
                val optionButton = tabDecorView.findViewById<ImageView>(R.id.tab_option)!!
                tabDecorView.setTabColor(tabColor)
                // The tint list and the colour filter are both set so the option icon takes the
                // text colour either way.
                optionButton.imageTintList = ColorStateList.valueOf(textColor)
                tabLabel.setTextColor(textColor)
                optionButton.setColorFilter(textColor)
            }
        }
    }

    /**
     * Replaces the view's text with one placeholder character and covers the range 0 to 1 with the
     * image span, so only the drawable shows.
     */
    private fun setIconSpan(tv: TextView, resource: Int) {
        val iconSpan = ImageSpan(rootView.context, resource)
        val ssb = SpannableStringBuilder("g")
        ssb.setSpan(iconSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.setText(ssb, TextView.BufferType.SPANNABLE)
    }

    /**
     * On an unselected tab, the option button only selects that tab; its menu becomes available
     * after the next refreshTabIndicators call.
     */
    private fun onTabViewClicked(tab: TabLayout.Tab, optionButton: View) {
        tab.select()
    }

    /**
     * Returns early when the tab has no fragment or connection. The scheme the connection had when
     * the dialog opened becomes the default that Reset goes back to.
     */
    private fun showColorSchemeDialog(terminalSession: TerminalSession, position: Int) {
        val fragment = fragmentAdapter.getSessionFragment(position)
        val connection = fragment?.getConnection() ?: return
        val terminalView = fragment.getBinding().terminalView
        val defaultScheme = schemesRepository.findTheme(connection.colorScheme)
        val context = rootView.context
        val adapter = ColorSchemeAdapter(context, schemesRepository.themes, defaultScheme)
        val dialogView = LayoutInflater.from(rootView.context)
                .inflate(R.layout.color_scheme_choose_dialog, rootView, false)
        val listView = dialogView.findViewById<View>(R.id.scheme_grid_view) as GridView
        listView.adapter = adapter

        val dialog = DialogBuilder(context)
                .setTitle(R.string.chooseColorScheme)
                .setView(dialogView)
                .setNegativeButton(android.R.string.ok) { dialog, _ -> dialog.cancel() }
                .setNeutralButton(R.string.reset, null)
                .create()

        // The neutral button is looked up inside the show listener because an AlertDialog creates
        // its buttons when it is shown. Replacing the button's click listener keeps the dialog
        // open when Reset is pressed.
        dialog.setOnShowListener { _ ->
            val resetColorsSchemeButton = (dialog as AlertDialog)
                    .getButton(AlertDialog.BUTTON_NEUTRAL)
            // Reset starts disabled and is enabled only once a scheme other than the opening one
            // is picked.
            resetColorsSchemeButton.isEnabled = false
            // Each step mirrors the item click: the stored connection, the live terminal, the
            // selected tab colours and the terminal view are updated, the view is redrawn and the
            // grid re-marks its selection.
            resetColorsSchemeButton.setOnClickListener {
                adapter.setSelectedScheme(defaultScheme)
                connection.colorScheme = defaultScheme.name
                terminalSession.getTerminal().setColorScheme(defaultScheme)
                refreshColorScheme(defaultScheme)
                terminalView.updateColors()
                terminalView.postInvalidate()
                adapter.notifyDataSetChanged()
                resetColorsSchemeButton.isEnabled = false
            }

            // A long press shows the scheme name as a tooltip; returning true consumes the press
            // so the click listener does not also apply the scheme.
            listView.onItemLongClickListener = AdapterView.OnItemLongClickListener {
                parent, view, position, _ ->
                val item = adapter.getItem(position)

                val popupWindow = PopupWindow(dialogView.context)
                PopupWindowUtils.showTooltip(popupWindow, view, item.name)
                true
            }

            listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, _ ->
                val item = adapter.getItem(position)
                adapter.setSelectedScheme(item)
                connection.colorScheme = item.name
                terminalSession.getTerminal().setColorScheme(item)
                refreshColorScheme(item)
                terminalView.updateColors()
                terminalView.postInvalidate()
                adapter.notifyDataSetChanged()
                // Reads the app-wide scheme preference, falling back to the default scheme's name,
                // so the analytics report carries both the per-connection choice and the global
                // setting.
                val currentTheme = AppStorage.getInstance().getPreferences()
                        .getString(
                                "color_scheme_settings",
                                TerminalThemeManager.getDefaultScheme().name
                        )
                AvoAnalytics.getInstance().reportColorSchemeChanged(connection.colorScheme, currentTheme)
                // Choosing the opening scheme again disables Reset, because there is nothing to
                // restore.
                resetColorsSchemeButton.isEnabled = item != defaultScheme
            }
        }

        dialog.show()
    }

    /**
     * Prefills the field with the current tab title and selects it all on focus, so typing
     * replaces it. On OK, the alias is saved, the session notification keyed by the connection id
     * is refreshed, and the tab labels are re-read.
     */
    private fun showRenameTabDialog(position: Int) {
        val fragment = fragmentAdapter.getSessionFragment(position)
        val connection = fragment?.getConnection() ?: return
        val context = rootView.context
        val dialogContentView = LayoutInflater.from(context)
                .inflate(R.layout.change_page_title_dialog, rootView, false)
        val customAliasEditText = dialogContentView.findViewById<View>(
                R.id.text
        ) as EditText
        customAliasEditText.append(fragmentAdapter.getTabTitle(position))
        customAliasEditText.setSelectAllOnFocus(true)
        val customAliasDialog = DialogBuilder(context)
                .setTitle(context.getString(R.string.change_page_title_menu_item))
                .setView(dialogContentView)
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    connection.alias = customAliasEditText.text.toString()
                    SessionManager.getInstance().updateNotification(connection.id.toInt())
                    refreshTabIndicators()
                }
                .create()
        val window = customAliasDialog.window
        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        customAliasDialog.show()
    }

    /**
     * position indexes data, the list built for this popup; for a serial tab, position 0 is
     * therefore the colour scheme entry. sessionSequentialNumber is the tab position used to find
     * the fragment, and sessionId identifies the session in SessionManager.
     */
    private fun onTabMenuItemSelected(
        sessionId: Int,
        connection: Connection?,
        data: MutableList<String>,
        position: Int,
        sessionSequentialNumber: Int
    ) {
        // Guards against a selection that arrives after the popup has already been dismissed and
        // cleared.
        if (tabPopup == null) return
        tabPopup?.dismiss()
        val manager = SessionManager.getInstance()
        val terminalSession = manager.getTerminalSession(
                sessionId
        )
        val item = data[position]
        when (item) {
            cloneTabTitle -> {
                connection?. let {
                    // A null clone is skipped silently; otherwise its uuid is cleared before a new
                    // terminal session is queued with it.
                    val newConnection = it.cloneConnection()
                    if (newConnection != null) {
                        newConnection.uuid = null
                        TerminalConnectionManager.enqueueStartTerminalSession(newConnection)
                    }
                }
            }
            colorSchemeTitle -> {
                // The scheme dialog needs a live session to recolour, so without one nothing
                // happens.
                if (terminalSession != null) {
                    showColorSchemeDialog(terminalSession, sessionSequentialNumber)
                }
            }
            changePageTitle -> showRenameTabDialog(sessionSequentialNumber)
            // Closing goes through the session manager by id; this class does not remove the tab
            // view itself.
            closeTitle -> manager.disconnectTerminalSession(sessionId)
        }
    }

    /**
     * The position is captured when refreshTabIndicators wires the button, so the listener stays
     * tied to that tab index until it is rewired.
     */
    private fun createTabClickListener(position: Int, tabOptionView: View): View.OnClickListener {
        return View.OnClickListener { view ->
            SharedStateHolder.getInstance().post(TabMenuShownEvent())
            val sessionSequentialNumber = position
            val fragment = fragmentAdapter.getSessionFragment(sessionSequentialNumber) ?: return@OnClickListener
            val sessionId = fragment.getSessionId()

            // A second click while the menu is showing closes it instead of opening another.
            if (tabPopup != null && tabPopup?.isShowing == true) {
                tabPopup?.dismiss()
            } else {
                tabPopup = ListPopupWindow(rootView.context)
                tabPopup?.setBackgroundDrawable(ColorDrawable(
                        ThemeUtils.resolveThemeColor(
                                rootView.context,
                                R.attr.terminalTabColor
                        )
                ))
                tabPopup?.setModal(true)
                val connection = fragment.getConnection()
                // Entries are fixed when the menu opens, but the selection callback fetches the
                // connection again at the moment of choice.
                val actions = buildMenuItems(connection?.type)
                val adapter = TabMenuAdapter(rootView.context, actions) { position ->
                    onTabMenuItemSelected(sessionId, fragment.getConnection(), actions, position, sessionSequentialNumber)
                }
                tabPopup?. let {
                    it.anchorView = tabOptionView
                    it.setContentWidth(rootView.context.resources
                            .getDimension(R.dimen.tab_context_menu_width).toInt())
                    it.setAdapter(adapter)
                    // Removes itself and clears tabPopup, so the next click builds a fresh popup
                    // and late selections are ignored.
                    it.setOnDismissListener {
                        it.setOnDismissListener(null)
                        tabPopup = null
                    }
                    it.show()
                }
            }
        }
    }

    /**
     * A position with no tab is ignored.
     */
    fun selectTab(position: Int) {
        val tabLayout = rootView.findViewById<TabLayout>(R.id.terminal_tab_layout)!!
        val tab: TabLayout.Tab? = tabLayout.getTabAt(position)
        tab?.select()
    }

    /**
     * Only the selected tab is recoloured, with background and foreground taken from the scheme
     * and Color.WHITE passed to both lookups; the add button's icon is set again afterwards.
     */
    fun refreshColorScheme(terminalColorScheme: TerminalColorScheme) {
        val tabLayout = rootView.findViewById<TabLayout>(R.id.terminal_tab_layout)!!
        val selectedTab = tabLayout.selectedTabPosition
        val tabColor = terminalColorScheme.getBackgroundColor(Color.WHITE)
        val textColor = terminalColorScheme.getForegroundColor(Color.WHITE, false)
        updateTabColors(selectedTab, tabColor, textColor)
        val addButton = rootView.findViewById<View>(R.id.terminal_quick_connect)!!
        setIconSpan(addButton as TextView, R.drawable.ic_quick_connect_plus)
    }

    fun setAddClickListener(onAddClickListener: View.OnClickListener) {
        val addButton = rootView.findViewById<KeyTextView>(R.id.terminal_quick_connect)!!
        addButton.setOnClickListener(onAddClickListener)
    }

    fun attachScrollablePager(pager: ScrollableViewPager?) {
        val tabLayout = rootView.findViewById<TabLayout>(R.id.terminal_tab_layout)!!
        tabLayout.setupWithViewPager(pager)
    }

     fun setKeepTabsVisible(keepTabsVisible: Boolean) {
        this.keepTabsVisible = keepTabsVisible
    }

    /**
     * Unlike attachScrollablePager, any exception during setup is caught and only printed.
     */
    fun attachViewPager(pager: ViewPager?) {
        try {
            val tabLayout = rootView.findViewById<TabLayout>(R.id.terminal_tab_layout)!!
            tabLayout.setupWithViewPager(pager)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Relies on the TabLayout's first child being the strip that holds one view per tab; without
     * it, nothing happens. A custom view is inflated only for tabs that lack one, so repeated
     * calls reuse existing views.
     */
    fun refreshTabIndicators() {
        val tabLayout = rootView.findViewById<TabLayout>(R.id.terminal_tab_layout)!!
        val tabStrip: ViewGroup? = tabLayout.getChildAt(0) as? ViewGroup
        if (null == tabStrip) return
        tabStrip.setPadding(0, 0, 0, 0)
        val tabsCount = tabStrip.childCount
        for (i in 0 until tabsCount) {
            val tabView = tabStrip.getChildAt(i)
            val tab: TabLayout.Tab? = tabLayout.getTabAt(i)
            if (tab != null && tabView != null) {
                var tabLayoutView: View? = tab.customView
                if (tabLayoutView == null) {
                    tabLayoutView = LayoutInflater.from(rootView.context).inflate(
                            R.layout.tab_indicator_custom, tabStrip, false)
                }
                // Set even when the view was reused, so each tab keeps the view filled in below.
                tab.setCustomView(tabLayoutView)
                if (tabLayoutView != null) {
                    val tabDecorView = tabLayoutView.findViewById<TerminalTabLayout>(
                            R.id.terminal_tab_layout
                    )!!
                    val tabLabel = tabDecorView.findViewById<TextView>(R.id.tab_label)!!
                    val optionButton = tabDecorView.findViewById<ImageView>(R.id.tab_option)!!
                    tabLabel.text = fragmentAdapter.getTabTitle(i)
                    // The selected tab's option button opens the menu, and its colours are left to
                    // refreshColorScheme; unselected tabs get selection on click and the fixed
                    // inactive colours.
                    if (tab.isSelected) {
                        optionButton.setOnClickListener(
                                createTabClickListener(i, optionButton)
                        )
                    } else {
                        optionButton.setOnClickListener { view -> onTabViewClicked(tab, view) }
                        optionButton.setColorFilter(activeTabTextColor)
                        tabLabel.setTextColor(activeTabTextColor)
                        tabDecorView.setTabColor(inactiveTabColor)
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the tab background, the tab layout and both quick-connect views together,
     * including the two that the constructor made visible.
     */
    fun setTabsVisibility(visibility: Int) {
        rootView.findViewById<View>(R.id.tabs_background_view)!!
                .visibility = visibility
        rootView.findViewById<View>(R.id.terminal_tab_layout)!!
                .visibility = visibility
        rootView.findViewById<View>(R.id.terminal_quick_connect_shadow)!!
                .visibility = visibility
        rootView.findViewById<View>(R.id.terminal_quick_connect_layout)!!
                .visibility = visibility
    }

    fun getKeepTabsVisible(): Boolean {
        return keepTabsVisible
    }

    /**
     * Marker event posted to SharedStateHolder each time a selected tab's option button is
     * pressed.
     */
    class TabMenuShownEvent
}
