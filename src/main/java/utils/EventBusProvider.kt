package utils

import org.greenrobot.eventbus.EventBus

/** The app's event bus. */
object EventBusProvider {
    @JvmStatic
    fun getEventBus(): EventBus = EventBus.getDefault()
}
