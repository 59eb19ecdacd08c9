package app.analytics

/** Values of the key action and upgrade events. */
object AvoEvents {

    enum class KeyAction { EXPORT, SAVE, SHARE, COPY, ATTACH }

    enum class Source { PROFILE_SCREEN_GO_PREMIUM }
}
