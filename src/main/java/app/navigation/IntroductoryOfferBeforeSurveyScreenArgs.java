/*
 * Reads the destination's single required boolean argument, allowBackNavigation, out of a
 * navigation Bundle and exposes it with value-based equality. The private constructor leaves
 * fromBundle as the only way to build an instance, and fromBundle either stores the key or throws,
 * so the map always holds it.
 */
package app.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class IntroductoryOfferBeforeSurveyScreenArgs implements androidx.navigation.NavArgs {
    /**
     * Raw map from argument name to boxed value, filled only by fromBundle.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private IntroductoryOfferBeforeSurveyScreenArgs() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static IntroductoryOfferBeforeSurveyScreenArgs fromBundle(@NonNull Bundle bundle) {
        IntroductoryOfferBeforeSurveyScreenArgs __result = new IntroductoryOfferBeforeSurveyScreenArgs();
        bundle.setClassLoader(IntroductoryOfferBeforeSurveyScreenArgs.class.getClassLoader());
        if (bundle.containsKey("allowBackNavigation")) {
            boolean allowBackNavigation;
            allowBackNavigation = bundle.getBoolean("allowBackNavigation");
            __result.arguments.put("allowBackNavigation", allowBackNavigation);
        } else {
            // A missing key throws IllegalArgumentException instead of falling back to false.
            throw new IllegalArgumentException("Required argument \"allowBackNavigation\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public boolean isAllowBackNavigation() {
        // Unboxing never meets null here, because fromBundle always stores the key.
        return (boolean) arguments.get("allowBackNavigation");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        IntroductoryOfferBeforeSurveyScreenArgs that = (IntroductoryOfferBeforeSurveyScreenArgs) object;
        if (arguments.containsKey("allowBackNavigation") != that.arguments.containsKey("allowBackNavigation")) {
            return false;
        }
        if (isAllowBackNavigation() != that.isAllowBackNavigation()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: true gives 31 * 1 + 1 = 32, false gives 31 * 1 + 0 = 31.
        result = 31 * result + (isAllowBackNavigation() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IntroductoryOfferBeforeSurveyScreenArgs{"
                + "allowBackNavigation=" + isAllowBackNavigation()
                + "}";
    }
}
