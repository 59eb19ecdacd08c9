package com.server.auditor.ssh.client.app

import android.os.Looper
import app.di.ServiceContainer
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * The app under test (robolectric.properties): after each test a sync still running ends inside that
 * test, so its late results reach no screen of the next test.
 */
open class TestTermiusApplication : TermiusApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        val worker = SyncServiceHelper::class.java.getDeclaredField("worker").apply { isAccessible = true }
            .get(ServiceContainer.getInstance().syncServiceHelper) as Executor
        val done = CountDownLatch(1)
        worker.execute { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
