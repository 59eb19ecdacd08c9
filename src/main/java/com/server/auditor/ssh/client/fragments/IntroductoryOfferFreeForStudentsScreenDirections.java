/*
 * Supplies the three navigation requests that leave the free-for-students introductory offer
 * screen. Two of them, to the network error and service unavailable screens, carry no arguments
 * and are plain ActionOnlyNavDirections holding only an action id. The third, to the
 * congratulations screen, carries an IntroductoryOfferGranted value stored in a map under
 * "introductory_offer_granted". That value is turned into a Bundle only when getArguments is
 * called, and the action's equality and hash are built from the value and its action id.
 */
package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted;

import java.io.Serializable;
import java.util.HashMap;

public abstract class IntroductoryOfferFreeForStudentsScreenDirections {

    /**
     * Holds only the action id, so the destination receives no arguments.
     */
    public static NavDirections actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferNetworkErrorScreen() {
        return new ActionOnlyNavDirections(R.id.action_introductoryOfferFreeForStudentsScreen_to_introductoryOfferNetworkErrorScreen);
    }

    public static NavDirections actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferServiceUnavailableScreen() {
        return new ActionOnlyNavDirections(R.id.action_introductoryOfferFreeForStudentsScreen_to_introductoryOfferServiceUnavailableScreen);
    }

    /**
     * The only way to build the congratulations action, because its constructor is private; a null
     * argument throws there.
     */
    public static ActionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen(IntroductoryOfferGranted introductoryOfferGranted) {
        return new ActionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen(introductoryOfferGranted);
    }

    public static class ActionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen implements NavDirections {
        /**
         * The map key "introductory_offer_granted" is the name written into the Bundle, even
         * though the getter and toString use the camelCase form.
         */
        private final HashMap arguments = new HashMap();

        /**
         * Rejects null before storing, so every instance holds a non-null value under the key.
         */
        private ActionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen(IntroductoryOfferGranted introductoryOfferGranted) {
            if (introductoryOfferGranted == null) {
                throw new IllegalArgumentException("Argument \"introductory_offer_granted\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("introductory_offer_granted", introductoryOfferGranted);
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("introductory_offer_granted")) {
                IntroductoryOfferGranted introductoryOfferGranted = (IntroductoryOfferGranted) this.arguments.get("introductory_offer_granted");
                // The type check is on the IntroductoryOfferGranted class, so the same branch is
                // taken on every call: Parcelable first (a null value also lands here), then
                // Serializable.
                if (Parcelable.class.isAssignableFrom(IntroductoryOfferGranted.class) || introductoryOfferGranted == null) {
                    __result.putParcelable("introductory_offer_granted", (Parcelable) Parcelable.class.cast(introductoryOfferGranted));
                } else if (Serializable.class.isAssignableFrom(IntroductoryOfferGranted.class)) {
                    __result.putSerializable("introductory_offer_granted", (Serializable) Serializable.class.cast(introductoryOfferGranted));
                } else {
                    // Reached only when the type implements neither interface, and then it fails
                    // on every getArguments call.
                    throw new UnsupportedOperationException(IntroductoryOfferGranted.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_introductoryOfferFreeForStudentsScreen_to_introductoryOfferCongratulationsScreen;
        }

        public IntroductoryOfferGranted getIntroductoryOfferGranted() {
            return (IntroductoryOfferGranted) this.arguments.get("introductory_offer_granted");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen that = (ActionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen) object;
            // The key-presence check comes first; the null-safe value comparison below then treats
            // two nulls as equal.
            if (this.arguments.containsKey("introductory_offer_granted") != that.arguments.containsKey("introductory_offer_granted")) {
                return false;
            }
            if (getIntroductoryOfferGranted() != null ? !getIntroductoryOfferGranted().equals(that.getIntroductoryOfferGranted()) : that.getIntroductoryOfferGranted() != null) {
                return false;
            }
            // Equal arguments and the fixed action id together make two instances equal.
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // For a value with hash h and action id A, the result is (h+31)*31+A. A null value
            // counts as h=0, giving 961+A.
            return (((getIntroductoryOfferGranted() != null ? getIntroductoryOfferGranted().hashCode() : 0) + 31) * 31) + getActionId();
        }

        @Override
        public String toString() {
            // Uses the camelCase label rather than the snake_case map key.
            return "ActionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen(actionId=" + getActionId() + "){introductoryOfferGranted=" + getIntroductoryOfferGranted() + "}";
        }
    }
}
