package app.animation

import bitmaps.BitmapFactoryProvider
import cache.AnimatedCache
import cache.FrameCacheProvider
import decoding.ImageDecodeOptionsProvider
import executors.ExecutorSupplierProvider
import java.util.concurrent.ExecutorService

/**
 * Builds the animated factory by reflection, so the implementation class is looked up only by name
 * at run time.
 */
object AnimatedFactoryProvider {
    private var initialized = false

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
                // If the class is absent, Class.forName throws and the catch below swallows it.
                val loadedClazz =
                    Class.forName("com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl")
                // The parameter list must match a public constructor exactly, or getConstructor
                // throws NoSuchMethodException.
                val constructor = loadedClazz.getConstructor(
                    BitmapFactoryProvider::class.java,
                    ExecutorSupplierProvider::class.java,
                    FrameCacheProvider::class.java,
                    AnimatedCache::class.java,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    Integer.TYPE,
                    Integer.TYPE,
                    ImageDecodeOptionsProvider::class.java
                )
                constructor.newInstance(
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
            } catch (e: Throwable) {
                // Any failure is ignored; no factory is returned.
            }
        }
        // Every path ends here, so callers always receive null.
        return null
    }
}
