/*
 * Builds the NavDirections that leave the introductory offer survey screen, one static factory per
 * destination. Three of them carry only an action id, to the network error, free-for-students and
 * service-unavailable screens. The congratulations one also carries the granted offer as a
 * parcelable argument for the destination to read.
 */
package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted;

/**
 * Navigation actions out of the introductory offer survey screen.
 */
public abstract class IntroductoryOfferSurveyScreenDirections {

    /**
     * Each call returns a new action-only object with an empty arguments bundle, so the
     * destination gets no arguments from here.
     */
    @NonNull
    public static NavDirections actionIntroductoryOfferSurveyScreenToIntroductoryOfferNetworkErrorScreen() {
        return new ActionOnlyNavDirections(R.id.action_introductoryOfferSurveyScreen_to_introductoryOfferNetworkErrorScreen);
    }

    @NonNull
    public static NavDirections actionIntroductoryOfferSurveyScreenToFreeForStudentsScreen() {
        return new ActionOnlyNavDirections(R.id.action_introductoryOfferSurveyScreen_to_introductoryOfferFreeForStudentsScreen);
    }

    @NonNull
    public static NavDirections actionIntroductoryOfferSurveyScreenToServiceUnavailableScreen() {
        return new ActionOnlyNavDirections(R.id.action_introductoryOfferSurveyScreen_to_introductoryOfferServiceUnavailableScreen);
    }

    /** Passes the granted offer on under the congratulations screen's argument name. */
    @NonNull
    public static NavDirections actionIntroductoryOfferSurveyScreenToCongratulationsScreen(@NonNull IntroductoryOfferGranted introductoryOfferGranted) {
        // The bundle is filled once, when the factory runs. The returned object hands back this
        // same bundle on every getArguments call, so a change made to it carries into later
        // navigations with that object.
        Bundle arguments = new Bundle();
        arguments.putParcelable("introductory_offer_granted", introductoryOfferGranted);
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_introductoryOfferSurveyScreen_to_introductoryOfferCongratulationsScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }
}
