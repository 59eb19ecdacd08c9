package decoding

/** Gives the decode options for an animated image. */
interface ImageDecodeOptionsProvider
