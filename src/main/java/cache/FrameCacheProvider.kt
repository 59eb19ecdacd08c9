package cache

/** Gives the frame cache an animated image keeps its frames in. */
interface FrameCacheProvider
