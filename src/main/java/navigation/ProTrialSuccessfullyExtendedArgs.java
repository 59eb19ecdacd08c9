package navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Calendar;

/**
 * Holds the arguments of the trial extended screen: the date the Pro trial now ends. The argument
 * is required, and a bundle without it is rejected.
 */
public class ProTrialSuccessfullyExtendedArgs implements androidx.navigation.NavArgs {
    private final Calendar extendedUntilDate;

    private ProTrialSuccessfullyExtendedArgs(Calendar extendedUntilDate) {
        this.extendedUntilDate = extendedUntilDate;
    }

    @NonNull
    public static ProTrialSuccessfullyExtendedArgs fromBundle(@NonNull Bundle bundle) {
        Calendar date = (Calendar) bundle.getSerializable("extendedUntilDate");
        if (date == null) {
            throw new IllegalArgumentException("Required argument \"extendedUntilDate\" is missing");
        }
        return new ProTrialSuccessfullyExtendedArgs(date);
    }

    @NonNull
    public Calendar getExtendedUntilDate() {
        return extendedUntilDate;
    }
}
