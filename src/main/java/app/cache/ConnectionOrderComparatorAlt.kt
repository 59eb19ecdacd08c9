/*
 * Gives the same ascending-timestamp ordering, and the cleanup uses it for pending rows so that
 * newer rows come last.
 */
package app.cache

import app.db.lastconnection.LastConnectionDbModel

class ConnectionOrderComparatorAlt : Comparator<LastConnectionDbModel> {
    override fun compare(first: LastConnectionDbModel, second: LastConnectionDbModel): Int {
        return compareValues(first.timestamp, second.timestamp)
    }
}
