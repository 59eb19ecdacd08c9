/*
 * Orders last-connection rows by ascending timestamp, so sorting places the oldest row first.
 */
package app.cache

import app.db.lastconnection.LastConnectionDbModel

class ConnectionOrderComparator : Comparator<LastConnectionDbModel> {
    override fun compare(first: LastConnectionDbModel, second: LastConnectionDbModel): Int {
        return compareValues(first.timestamp, second.timestamp)
    }
}
