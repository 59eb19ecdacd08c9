package subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.hostmenu.LiveSharedPreferences
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType
import kotlinx.coroutines.flow.map

/**
 * The end-of-plan screen the account is to see, as the account details store it (the type's
 * name under "expired_screen_type"); no stored or an unknown name is UndefinedType.
 */
class SubscriptionStore(private val preferences: LiveSharedPreferences) {

    private val provider = ExpiredSubscriptionProvider(preferences)

    fun getExpiredSubscriptionScreen(): LiveData<ExpiredSubscriptionScreenType> =
        preferences.stringFlow(ExpiredSubscriptionProvider.KEY_EXPIRED_SCREEN_TYPE, "")
            .map { name -> provider.screenTypeFor(name) }
            .asLiveData()
}
