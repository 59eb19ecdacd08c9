package com.server.auditor.ssh.client.screenwidget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SaListWidgetProviderTest {

    @Test
    fun widgetShowsTheLockedTextUntilItIsEnabledThenRefreshesOnTheConnectionsBroadcast() {
        val context = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(SaListWidgetProvider::class.java, R.layout.home_screen_widget)
        fun emptyText() = widgets.getViewFor(id).findViewById<TextView>(R.id.tvEmptyView)!!.text.toString()
        assertEquals(context.getString(R.string.lock_widget_list_text), emptyText())

        AppStorage.getInstance().sharedPreferences().edit().putBoolean("is_widget_enabled", true).commit()
        SaListWidgetProvider().onReceive(context, Intent("action_send_connections"))
        assertEquals(context.getString(R.string.empty_widget_list), emptyText())
    }
}
