package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import com.server.auditor.ssh.client.app.TermiusStorage

/** The set-up screen's view model over the app's storage (see NewCryptoPresenter). */
class NewCryptoViewModel : NewCryptoPresenter(TermiusStorage.getInstance())
