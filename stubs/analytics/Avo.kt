// Stands in for the Avo analytics client (the generated tracking-plan code that sends events to
// the analytics service). The service can't be had here: events are kept in memory on the device,
// in the order they were tracked.
package analytics

import java.util.concurrent.CopyOnWriteArrayList

object Avo {

    /** Where the backup and sync screen was opened from. */
    enum class BackupEntryPoint { NAV_PANEL }

    /** Where SFTP was opened from. */
    enum class SftpEntryPoint { MENU }

    class Event(val name: String, val properties: Map<String, Any?>) {
        override fun toString(): String = "$name $properties"
    }

    private val trackedEvents = CopyOnWriteArrayList<Event>()

    @JvmStatic
    fun track(name: String, properties: Map<String, Any?>) {
        trackedEvents.add(Event(name, properties))
    }

    /** The events tracked so far, oldest first. */
    @JvmStatic
    fun events(): List<Event> = trackedEvents.toList()
}
