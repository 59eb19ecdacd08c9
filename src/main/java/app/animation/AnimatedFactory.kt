package app.animation

/** Decodes and draws animated images (GIF, animated WebP); made by AnimatedFactoryProvider. */
interface AnimatedFactory
