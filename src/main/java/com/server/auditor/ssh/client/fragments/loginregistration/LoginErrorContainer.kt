/*
 * Wraps one LoginErrorType so it can travel through an Android Parcel, nesting it as a parcelable
 * and reading it back with this class's loader.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Parcel
import android.os.Parcelable

data class LoginErrorContainer(
    val typedError: LoginErrorType
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(typedError, flags)
    }

    class LoginErrorContainerCreator : Parcelable.Creator<LoginErrorContainer> {
        /**
         * Reads the single field written by writeToParcel; the non-null assertion throws if the
         * parcel held null there.
         */
        override fun createFromParcel(source: Parcel) = LoginErrorContainer(
            source.readParcelable<LoginErrorType>(LoginErrorContainer::class.java.classLoader)!!
        )
        override fun newArray(size: Int) = Array<LoginErrorContainer?>(size) { null }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LoginErrorContainer> = LoginErrorContainerCreator()
    }
}
