/*
 * Builds one AnimatedFactory by loading an implementation class by name and calling its
 * nine-argument constructor through reflection, then caches the instance. Every later call returns
 * the cached instance.
 */
package app.animation

import bitmaps.BitmapFactoryProvider
import cache.AnimatedCache
import cache.FrameCacheProvider
import executors.ExecutorSupplierProvider
import java.util.concurrent.ExecutorService

object AnimatedFactoryProvider {
    /**
     * This flag is set only after construction succeeds, so a failed attempt repeats the whole
     * reflective lookup on the next call.
     */
    private var initialized = false
    private var impl: AnimatedFactory? = null

    /**
     * The arguments are used only by the first call that succeeds. Once the factory exists, any
     * new arguments are ignored.
     */
    @JvmStatic
    fun createAnimatedFactory(
        bitmapFactoryProvider: BitmapFactoryProvider?,
        executorSupplierProvider: ExecutorSupplierProvider?,
        frameCacheProvider: FrameCacheProvider?,
        animatedCache: AnimatedCache,
        shouldDecodeAllFrames: Boolean,
        shouldEnableAnimation: Boolean,
        targetFrameRateForAnimation: Int,
        frameDropTimeThreshold: Int,
        executorService: ExecutorService?
    ): AnimatedFactory? {
        if (!initialized) {
            try {
                val loadedClazz =
                    Class.forName("com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl")
                // java.lang.Boolean.TYPE and Integer.TYPE match the primitive boolean and int
                // parameters. A boxed class here would not find the constructor, and the lookup
                // would throw into the catch below.
                val constructor = loadedClazz.getConstructor(
                    BitmapFactoryProvider::class.java,
                    ExecutorSupplierProvider::class.java,
                    FrameCacheProvider::class.java,
                    AnimatedCache::class.java,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    Integer.TYPE,
                    Integer.TYPE,
                    ExecutorService::class.java
                )
                // A ClassCastException from this cast, like a missing class or constructor, lands
                // in the catch and leaves impl null.
                impl = constructor.newInstance(
                    bitmapFactoryProvider,
                    executorSupplierProvider,
                    frameCacheProvider,
                    animatedCache,
                    shouldDecodeAllFrames,
                    shouldEnableAnimation,
                    targetFrameRateForAnimation,
                    frameDropTimeThreshold,
                    executorService
                ) as AnimatedFactory
                initialized = true
            } catch (e: Throwable) {
                // Any failure is ignored; no factory is returned.
            }
        }
        // Callers receive the built factory, or null if it could not be built.
        return impl
    }
}
