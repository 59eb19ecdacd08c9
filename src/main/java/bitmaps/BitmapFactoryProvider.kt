package bitmaps

/** Gives the bitmap factory the animated factory draws frames with. */
interface BitmapFactoryProvider
