/*
 * Presenter for a name/value form. It keeps the current pair in variable and updates it on each
 * edit, then tells the view what changed. onFirstViewAttach fills the view from the initial pair.
 * validateFields either hands the whole pair on or flags each field that is blank.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ProgressView2
import moxy.MvpPresenter
import moxy.presenterScope
import kotlinx.coroutines.launch

class CreateVariablePresenter(initialName: String, initialValue: String)
    : MvpPresenter<ProgressView2>() {

    /**
     * Public and mutable, and each edit replaces the whole Pair through copy rather than changing
     * it in place.
     */
    var variable = Pair(initialName, initialValue)


    fun validateFields() {
        presenterScope.launch {
            // isNotBlank treats whitespace as empty, so a name of "  " counts as missing here.
            val nameIsFilled = variable.first.isNotBlank()
            val valueIsFilled = variable.second.isNotBlank()

            if (nameIsFilled && valueIsFilled) viewState.showIdentity(variable)
            else {
                if (!nameIsFilled)
                    viewState.setSaveEnabled(true)

                if (!valueIsFilled)
                    viewState.setProgressVisible(true)
            }
        }
    }

    fun onNameChanged(name: String) {
        presenterScope.launch {

            if (name != variable.first) {
                variable = variable.copy(first = name)
                viewState.setSaveEnabled(false)
                // Uses the new name with the stored value, so name "a" with value " " gives false.
                viewState.setBackVisible(name.isNotBlank() && variable.second.isNotBlank())
            }
        }
    }

    fun onValueChanged(value: String) {
        presenterScope.launch {

            if (value != variable.second) {
                variable = variable.copy(second = value)
                viewState.setProgressVisible(false)
                viewState.setBackVisible(value.isNotBlank() && variable.first.isNotBlank())
            }
        }
    }

    override fun onFirstViewAttach() {
        viewState.hideKeyboard()
        viewState.showError(variable.first)
        viewState.showMessage(variable.second)
    }
}
