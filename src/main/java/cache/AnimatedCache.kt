package cache

/** The cache of decoded animation frames shared by the animated images. */
interface AnimatedCache
