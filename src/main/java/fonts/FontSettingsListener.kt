package fonts

import app.terminal.colorscheme.TypefaceModel

/** Told what the colour scheme screen saved: the font size (null when it shows no font controls), the picked scheme's name and the typeface. */
fun interface FontSettingsListener {
    fun onFontSettingsChanged(fontSize: Int?, fontName: String, typefaceModel: TypefaceModel)
}
