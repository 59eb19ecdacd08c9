/*
 * Declares the Moxy view of the colour scheme screen and a CommandViewState for it. The scheme
 * list, selected index, preview colours, font size, typeface and settings title are state calls,
 * so a view attaching later gets the newest of each. finishWithResult is the only one-shot call,
 * and it hands back the chosen font size, name and typeface.
 */
package com.server.auditor.ssh.client.contracts

import app.terminal.colorscheme.TypefaceModel
import moxy.MvpView

/** The colour scheme screen: the schemes with a preview and, in the settings, the font controls. */
interface ColorSchemeManagerView : MvpView {

    fun showFontSettingsTitle()

    fun showColorSchemes(terminalSchemeNames: List<String>, fontPath: String, fontSize: Int, showFontControls: Boolean)

    fun selectSchemeIndex(position: Int)

    fun showColors(backgroundColor: Int, textColor: Int)

    fun showFontSize(fontSize: Int)

    fun showTypeface(selectedTypeface: TypefaceModel)

    fun finishWithResult(fontSize: Int?, fontName: String, typefaceModel: TypefaceModel)
}

/** Records the screen's calls for a view that attaches later (see CommandViewState). */
class ColorSchemeManagerViewState : CommandViewState<ColorSchemeManagerView>(), ColorSchemeManagerView {
    override fun showFontSettingsTitle() = state("title") { it.showFontSettingsTitle() }

    /**
     * The whole list, font path, size and showFontControls flag share one tag, so a new call
     * replaces all four together. A showFontSize call made afterwards is kept separately and
     * replays after it.
     */
    override fun showColorSchemes(terminalSchemeNames: List<String>, fontPath: String, fontSize: Int, showFontControls: Boolean) =
        state("schemes") { it.showColorSchemes(terminalSchemeNames, fontPath, fontSize, showFontControls) }

    override fun selectSchemeIndex(position: Int) = state("select") { it.selectSchemeIndex(position) }

    override fun showColors(backgroundColor: Int, textColor: Int) = state("colors") { it.showColors(backgroundColor, textColor) }

    override fun showFontSize(fontSize: Int) = state("fontSize") { it.showFontSize(fontSize) }

    override fun showTypeface(selectedTypeface: TypefaceModel) = state("typeface") { it.showTypeface(selectedTypeface) }

    override fun finishWithResult(fontSize: Int?, fontName: String, typefaceModel: TypefaceModel) =
        once("finish") { it.finishWithResult(fontSize, fontName, typefaceModel) }
}
