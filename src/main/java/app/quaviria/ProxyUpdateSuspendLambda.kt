/*
 * Wraps one call to QuaviRiaManager.updateProxy for a group descriptor and enabled flag, returning
 * its result untyped as Any.
 */
package app.quaviria

internal class ProxyUpdateSuspendLambda(
    private val manager: QuaviRiaManager, private val descriptor: GroupDescriptor,
    private val enabled: Boolean
) {
    public suspend fun run(): Any {
        return QuaviRiaManager.updateProxy(
            manager,
            descriptor,
            enabled
        )
    }
}
