package app.di

import android.content.Context
import android.content.SharedPreferences

/**
 * A named SharedPreferences file. The app keeps two of them: the main one and the "insensitive"
 * one, which holds plain settings that are safe to keep across account wipes.
 */
class KeyValueRepository(
    private val preferences: SharedPreferences
) : SharedPreferences by preferences {

    constructor(context: Context, name: String) : this(context.getSharedPreferences(name, Context.MODE_PRIVATE))

    /** The underlying preferences, for code that listens to changes. */
    fun sharedPreferences(): SharedPreferences = preferences
}
