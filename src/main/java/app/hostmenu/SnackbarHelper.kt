/*
 * Builds styled Material Snackbars in four variants: default, info, error, and a vault-success one
 * with a custom layout. Each show* function resolves a string resource through context.getText and
 * delegates to the matching make* function. All of them return the Snackbar without calling
 * show(), so displaying it is left to the caller. The variants differ only in text, action and
 * background colours, except the vault one, which replaces the content view.
 */
package app.hostmenu

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R

abstract class SnackbarHelper {

    /**
     * Named companion, so callers reach these members as SnackbarHelper.showSnackbar or through
     * SnackbarFactory.
     */
    companion object SnackbarFactory {
        fun showSnackbar(context: Context, view: View, @StringRes text: Int, duration: Int): Snackbar {
            return makeSnackbar(context, view, context.getText(text), duration)
        }

        /**
         * White text and action text on the light red palette background.
         */
        fun makeSnackbar(context: Context, view: View, text: CharSequence, duration: Int): Snackbar {
            return Snackbar.make(view, text, duration)
                    .setTextColor(ContextCompat.getColor(context,
                            R.color.palette_white))
                    .setActionTextColor(ContextCompat.getColor(context,
                            R.color.palette_white))
                    .setBackgroundTint(ContextCompat.getColor(context,
                            R.color.palette_red_light))
        }

        fun showInfoSnackbar(context: Context, view: View, @StringRes text: Int, duration: Int): Snackbar {
            return makeInfoSnackbar(context, view, context.getText(text), duration)
        }

        /**
         * Action text uses the theme colorPrimary resolved from the context, and the background
         * uses a dedicated info colour.
         */
        fun makeInfoSnackbar(context: Context, view: View, text: CharSequence, duration: Int): Snackbar {
            return Snackbar.make(view, text, duration)
                    .setTextColor(ContextCompat.getColor(context,
                            R.color.palette_white))
                    .setActionTextColor(PopupWindowUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary))
                    .setBackgroundTint(ContextCompat.getColor(context,
                            R.color.colorInfoSnackbarBackground))
        }

        /**
         * Suppression is needed because Snackbar.SnackbarLayout is restricted API of the Material
         * library.
         */
        @SuppressLint("RestrictedApi")
        fun makeVaultSuccessSnackbar(context: Context, view: View, text: String, duration: Int): Snackbar {
            val snackbar = Snackbar.make(view, text, duration)

            val layout = snackbar.view as Snackbar.SnackbarLayout

            // The !! throws if the layout has no snackbar_text view. INVISIBLE rather than GONE
            // keeps the view's space, so the layout keeps its height.
            val textView = layout.findViewById<TextView>(R.id.snackbar_text)!!
            textView.visibility = View.INVISIBLE

            // Inflated with no parent; it is attached to the layout by addView below.
            val successView = LayoutInflater.from(context).inflate(R.layout.snackbar_vault_success_move, null)

            val title = successView.findViewById<AppCompatTextView>(R.id.success_title)
            title?.text = text

            // With padding cleared and the background transparent, the inflated view alone
            // supplies the visible look.
            layout.setPadding(0, 0, 0, 0)
            layout.setBackgroundColor(Color.TRANSPARENT)

            // Index 0 places the custom view before the Snackbar's existing children.
            layout.addView(successView, 0)

            return snackbar
        }

        fun showErrorSnackbar(context: Context, view: View, @StringRes text: Int, duration: Int): Snackbar {
            return makeErrorSnackbar(context, view, context.getText(text), duration)
        }

        /**
         * Same colours as makeSnackbar except the background, which takes the theme colorPrimary.
         */
        fun makeErrorSnackbar(context: Context, view: View, text: CharSequence, duration: Int): Snackbar {
            return Snackbar.make(view, text, duration)
                    .setTextColor(ContextCompat.getColor(context,
                            R.color.palette_white))
                    .setActionTextColor(ContextCompat.getColor(context,
                            R.color.palette_white))
                    .setBackgroundTint(PopupWindowUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary))
        }
    }
}
