package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted;

/**
 * Navigation actions out of the introductory offer screen.
 */
public abstract class IntroductoryOfferScreenDirections {

    /** The congratulations screen for the granted offer. */
    @NonNull
    public static NavDirections actionToPurchaseSuccess(@NonNull IntroductoryOfferGranted introductoryOfferGranted) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("introductory_offer_granted", introductoryOfferGranted);
        return directions(R.id.action_introductoryOfferScreen_to_introductoryOfferCongratulationsScreen, arguments);
    }

    /**
     * The survey, opened through the screen shown before it; when that screen is shown on the
     * way back from the offer, back may return to the offer.
     */
    @NonNull
    public static NavDirections actionToSurveyScreen(boolean showBeforeSurvey) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("allowBackNavigation", showBeforeSurvey);
        return directions(R.id.action_introductoryOfferScreen_to_introductoryOfferBeforeSurveyScreen, arguments);
    }

    private static NavDirections directions(int actionId, Bundle arguments) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return actionId;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }
}
