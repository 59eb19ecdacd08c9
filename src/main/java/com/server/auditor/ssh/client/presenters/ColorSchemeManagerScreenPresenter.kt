/*
 * Holds the colour scheme screen's choices in memory and pushes them to the view. The scheme name,
 * font size and typeface start from the key-value store or from defaults. User picks update them
 * and refresh the preview colours, and saveChanges ends the screen. initialize must run before the
 * first view attach, because onFirstViewAttach reads the settings flag to decide on the font title
 * and font controls. Only settings mode writes back to the store.
 */
package com.server.auditor.ssh.client.presenters

import app.di.KeyValueRepository
import app.terminal.colorscheme.TypefaceModel
import app.terminal2.TerminalColorScheme
import app.terminal2.TerminalThemeManager
import com.server.auditor.ssh.client.contracts.ColorSchemeManagerView
import moxy.MvpPresenter

/**
 * The colour scheme screen. In the settings it picks the app's scheme, typeface and font size and
 * stores them; for a host or group editor it picks the connection's scheme and hands it back.
 */
class ColorSchemeManagerScreenPresenter(
    private val themeManager: TerminalThemeManager,
    private val keyValueRepository: KeyValueRepository
) : MvpPresenter<ColorSchemeManagerView>() {

    private var isSettingsMode = false
    private var isGroupEditor = false
    /**
     * Names keep the theme manager's order, so a list position in updateSelectedScheme indexes
     * this list directly; a theme that is not a TerminalColorScheme makes the cast throw.
     */
    private val schemeNames: List<String> =
        themeManager.themes.map { (it as TerminalColorScheme).name }
    private var defaultColorScheme: String = TerminalThemeManager.getDefaultScheme().name
    /**
     * A stored scheme wins; a missing key falls back to the default theme's name.
     */
    private var selectedColorScheme: String = keyValueRepository.getString(KEY_COLOR_SCHEME, null)
        ?: defaultColorScheme
    private var fontSize: Int = keyValueRepository.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE)
    private var typeface = TypefaceModel(
        DEFAULT_FONT_TITLE,
        keyValueRepository.getString(KEY_FONT, null) ?: DEFAULT_FONT_PATH
    )

    fun initialize(isSettingsMode: Boolean, isGroupEditor: Boolean) {
        this.isSettingsMode = isSettingsMode
        this.isGroupEditor = isGroupEditor
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (isSettingsMode) {
            viewState.showFontSettingsTitle()
        }
        viewState.showColorSchemes(schemeNames, typeface.typefacePath, fontSize, isSettingsMode)
        showSelectedScheme()
    }

    /** The scheme the editor's connection has now. */
    fun saveCurrentColorScheme(currentColorScheme: String) {
        selectedColorScheme = currentColorScheme
        showSelectedScheme()
    }

    /** The scheme the connection falls back to (its group's or the app's). */
    fun saveDefaultColorScheme(defaultColorScheme: String) {
        this.defaultColorScheme = defaultColorScheme
    }

    fun updateSelectedScheme(position: Int) {
        // An out-of-range position leaves the selection unchanged and returns without redrawing.
        selectedColorScheme = schemeNames.getOrNull(position) ?: return
        showColors()
    }

    fun resetToDefaultScheme() {
        // Uses the value from saveDefaultColorScheme if it was called, otherwise the theme
        // manager's default.
        selectedColorScheme = defaultColorScheme
        showSelectedScheme()
    }

    fun updateFontSize(fontSize: Int) {
        this.fontSize = fontSize
        viewState.showFontSize(fontSize)
    }

    fun selectTypeface(position: Int, entries: Array<String>, values: Array<String>) {
        // entries and values are parallel arrays: the title and the font path at the same
        // position.
        typeface = TypefaceModel(entries[position], values[position])
        viewState.showTypeface(typeface)
    }

    /**
     * The settings store the scheme and font; an editor gets the picked scheme's name through the
     * screen's listener, with no font size.
     */
    fun saveChanges() {
        if (isSettingsMode) {
            keyValueRepository.edit()
                .putString(KEY_COLOR_SCHEME, selectedColorScheme)
                .putString(KEY_FONT, typeface.typefacePath)
                .putInt(KEY_FONT_SIZE, fontSize)
                .apply()
            viewState.finishWithResult(fontSize, selectedColorScheme, typeface)
        } else {
            // Outside settings mode nothing is stored and the font size is passed as null.
            viewState.finishWithResult(null, selectedColorScheme, typeface)
        }
    }

    private fun showSelectedScheme() {
        val index = schemeNames.indexOf(selectedColorScheme)
        // A name missing from the list, such as an unmatched stored value, leaves the list
        // selection as it is, but the preview still shows whatever findTheme returns.
        if (index != -1) {
            viewState.selectSchemeIndex(index)
        }
        showColors()
    }

    private fun showColors() {
        val scheme = themeManager.findTheme(selectedColorScheme)
        // The preview takes the scheme's background and foreground at index 0.
        viewState.showColors(scheme.getBackgroundColor(0), scheme.getForegroundColor(0, false))
    }

    companion object {
        const val KEY_COLOR_SCHEME = "color_scheme_settings"
        const val KEY_FONT = "fontTerminal"
        const val KEY_FONT_SIZE = "fontSize"
        private const val DEFAULT_FONT_SIZE = 12
        private const val DEFAULT_FONT_TITLE = "Source Code Pro"
        private const val DEFAULT_FONT_PATH = "fonts/SourceCodePro-Medium.ttf"
    }
}
