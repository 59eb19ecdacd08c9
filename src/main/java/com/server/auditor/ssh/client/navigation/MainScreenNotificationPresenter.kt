package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.di.ServiceLocator

/**
 * The main screen's notification badge: the number of unread in-app notifications that the
 * drawer toggle shows, "" when all are read.
 */
class MainScreenNotificationPresenter : ViewModel() {

    private val notificationsInteractor: NotificationsInteractor = ServiceLocator.notificationsInteractor

    /** The badge text for the drawer toggle just made; the list is loaded if it was not yet. */
    fun onToggleCreated(): LiveData<String> {
        notificationsInteractor.updateNotifications(false)
        return notificationsInteractor.notifications.map { it.text }
    }
}
