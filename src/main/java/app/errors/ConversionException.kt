package app.errors

/** A value that can't be converted to or from its JSON form. */
class ConversionException(message: String) : IllegalArgumentException(message)
