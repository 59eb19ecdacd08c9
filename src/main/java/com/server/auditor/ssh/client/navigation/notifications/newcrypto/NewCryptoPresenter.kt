package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The new encryption set-up screen's logic, kept in a view model the activity shares with its
 * fragment: an account already moved to the new encryption sees the wheel complete, any other is
 * offered to do it later, which closes the screen.
 */
open class NewCryptoPresenter(private val termiusStorage: TermiusStorage) : ViewModel() {

    interface CheckingSetupView {
        fun showLoading()
        fun hideActionButton()
        fun showSetupPrompt()
        fun completeSpinner()
    }

    private val closeScreen = MutableLiveData(false)

    /** True once the screen should close. */
    val closeScreenEvent: LiveData<Boolean> = closeScreen

    fun onCheckingSetupViewCreated(view: CheckingSetupView) {
        view.showLoading()
        if (termiusStorage.isNewCryptoMigrated()) {
            view.hideActionButton()
            view.completeSpinner()
        } else {
            view.showSetupPrompt()
        }
    }

    fun onDoItLaterClick() {
        closeScreen.value = true
    }
}
