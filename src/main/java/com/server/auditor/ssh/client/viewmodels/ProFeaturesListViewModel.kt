/*
 * Builds the premium features screen's state from two sources. The user type comes live from an
 * AccountUserType assembled from app storage and the service locator's key store. The feature list
 * is a fixed LiveData set once at construction, and nothing here writes to either after that.
 */
package com.server.auditor.ssh.client.viewmodels

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.subscription.AccountUserType
import app.accounts.AccountAccessStore
import app.di.ServiceLocator
import app.trialpromo.KeyValueStore
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.UserType

/**
 * The premium features screen's state: the account's user type (for the expired-trial title) and
 * the list of premium features it shows.
 */
class ProFeaturesListViewModel : ViewModel() {

    /** One premium feature: its name and what it gives. */
    data class ProFeature(@StringRes val title: Int, @StringRes val description: Int)

    /**
     * Built when the view model is constructed, so TermiusStorage.getInstance and
     * ServiceLocator.keyStore are read at that moment.
     */
    private val accountUserType = AccountUserType(
        TermiusStorage.getInstance(),
        ServiceLocator.keyStore,
        KeyValueStore(TermiusStorage.getInstance().insensitiveKeyValueRepository),
        AccountAccessStore(ServiceLocator.keyStore),
    )

    /**
     * Taken once from accountUserType at construction; observers see whatever updates that
     * LiveData emits.
     */
    val userTypeLiveData: LiveData<UserType> = accountUserType.userTypeLiveData()

    /**
     * Exposed as read-only LiveData but backed by MutableLiveData, so the four entries stay in
     * this order for the view model's life.
     */
    val features: LiveData<List<ProFeature>> = MutableLiveData(
        listOf(
            ProFeature(R.string.premium_feature_sync_title, R.string.premium_feature_sync_description),
            ProFeature(R.string.premium_feature_sftp_title, R.string.premium_feature_sftp_description),
            ProFeature(R.string.premium_feature_snippets_title, R.string.premium_feature_snippets_description),
            ProFeature(R.string.premium_feature_port_forwarding_title, R.string.premium_feature_port_forwarding_description),
        )
    )
}
