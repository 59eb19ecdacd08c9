/*
 * Reads rate-prompt thresholds from a feature-flag client and turns them into a
 * RateUsRemoteConfig. getRemoteConfig asks for a fixed split and accepts it only when the
 * treatment is "on" and the config is non-blank. It then parses that JSON as a string-to-string
 * map and converts four entries to integers. The result is null unless all four convert, and
 * decoding or number errors are logged rather than thrown.
 */
package app.sync2;

import android.text.TextUtils;

import app.di.SplitClientManager;
import app.logging.ErrorLogger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.Json;
import io.split.android.client.SplitResult;
import io.split.android.client.SplitClient;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** @noinspection unused */
public final class RateUsRemoteConfigProvider {

    public @Nullable RateUsRemoteConfig getRemoteConfig() {
        RateUsRemoteConfig rateUsConfig = null;
        SplitClient client = splitClientManager.getSplitClient();
        // With no client, no config is produced.
        if (client == null) {
            return null;
        }
        SplitResult splitConfig_ = client.getTreatmentWithConfig("Rate_US_Remote_User", null);
        // A treatment other than "on", or a missing or blank config, makes the whole result null.
        SplitResult splitConfig = (splitConfig_ != null && Intrinsics.areEqual(splitConfig_.treatment(), "on") && splitConfig_.config() != null && !StringsKt.isBlank(splitConfig_.config())) ? splitConfig_ : null;
        if (splitConfig == null) {
            return null;
        }
        try {
            Json jsonFormat = json;
            String config = splitConfig.config();
            Intrinsics.checkNotNullExpressionValue(config, "config(...)");
            jsonFormat.getSerializersModule();
            Map<String, String> map;
            // Decoding failures in kotlinx.serialization are IllegalArgumentException subclasses,
            // so they reach the catch below.
            map = (Map) jsonFormat.decodeFromString(new LinkedHashMapSerializer(StringSerializer.INSTANCE, StringSerializer.INSTANCE), config);

            // Keys must match exactly, including case. An absent key gives null for that
            // threshold.
            String daysSinceLastReview = map.get("daysSinceLastReview");
            Integer dslr;
            if (daysSinceLastReview == null) {
                dslr = null;
            } else {
                // isDigitsOnly rejects signs and spaces, so "14" becomes 14 while "-3" or " 7"
                // become null. A digit string too long for int makes parseInt throw
                // NumberFormatException.
                if (!TextUtils.isDigitsOnly(daysSinceLastReview)) daysSinceLastReview = null;
                dslr = (daysSinceLastReview != null) ? Integer.parseInt(daysSinceLastReview) : null;
            }
            String numberOfKeyEvents = map.get("numberOfKeyEvents");
            Integer nkev;

            if (numberOfKeyEvents == null) {
                nkev = null;
            } else {
                if (!TextUtils.isDigitsOnly(numberOfKeyEvents)) numberOfKeyEvents = null;
                // Same digit check and parse as daysSinceLastReview.
                nkev = (numberOfKeyEvents != null) ? Integer.parseInt(numberOfKeyEvents) : null;
            }
            String daysSinceLastRequest = map.get("daysSinceLastRequest");
            Integer dslrq;

            if (daysSinceLastRequest == null) {
                dslrq = null;
            } else {
                if (!TextUtils.isDigitsOnly(daysSinceLastRequest)) daysSinceLastRequest = null;
                // Same digit check and parse as daysSinceLastReview.
                dslrq = (daysSinceLastRequest != null) ? Integer.parseInt(daysSinceLastRequest) : null;
            }
            String numberOfRemindersStr = map.get("numberOfReminders");
            Integer numberOfReminders;

            if (numberOfRemindersStr == null) {
                numberOfReminders = null;
            } else {
                if (!TextUtils.isDigitsOnly(numberOfRemindersStr)) numberOfRemindersStr = null;
                // Same digit check and parse as daysSinceLastReview.
                numberOfReminders = (numberOfRemindersStr != null) ? Integer.parseInt(numberOfRemindersStr) : null;
            }
            // All four must convert. For example,
            // {"daysSinceLastReview":"30","numberOfKeyEvents":"5","daysSinceLastRequest":"7","numberOfReminders":"2"}
            // yields a config, but the same map without numberOfReminders yields null.
            if (dslr != null && nkev != null && dslrq != null && numberOfReminders != null) {
                rateUsConfig = new RateUsRemoteConfig(dslr, nkev, dslrq, numberOfReminders);
            }
        } catch (IllegalArgumentException e_) {
            exceptionLogger.logException(e_);
        }
        return rateUsConfig;
    }

    private final SplitClientManager splitClientManager;
    private final Json json;
    private final ErrorLogger exceptionLogger;

    public RateUsRemoteConfigProvider(@NotNull SplitClientManager splitClientManager, @NotNull Json json, @NotNull ErrorLogger exceptionLogger) {
        Intrinsics.checkNotNullParameter(splitClientManager, "splitClientManager");
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(exceptionLogger, "exceptionLogger");
        this.splitClientManager = splitClientManager;
        this.json = json;
        this.exceptionLogger = exceptionLogger;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Immutable value holder. equals and hashCode compare all four ints, so configs with the same
     * thresholds are interchangeable as map keys.
     */
    public final static class RateUsRemoteConfig {
        public final int getDaysSinceLastReview() {
            return daysSinceLastReview;
        }

        private final int daysSinceLastReview;
        private final int numberOfKeyEvents;
        private final int daysSinceLastRequest;
        private final int numberOfReminders;

        public final int getDaysSinceLastRequest() {
            return daysSinceLastRequest;
        }

        public final int getNumberOfKeyEvents() {
            return numberOfKeyEvents;
        }

        public final int getNumberOfReminders() {
            return numberOfReminders;
        }

        public RateUsRemoteConfig(int daysSinceLastReview, int numberOfKeyEvents, int daysSinceLastRequest, int numberOfReminders) {
            this.daysSinceLastReview = daysSinceLastReview;
            this.numberOfKeyEvents = numberOfKeyEvents;
            this.daysSinceLastRequest = daysSinceLastRequest;
            this.numberOfReminders = numberOfReminders;
        }

        public int hashCode() {
            // Combines the fields in declaration order with multiplier 31. Integer.hashCode(n) is
            // n itself, so (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
            return (((Integer.hashCode(daysSinceLastReview) * 31 + Integer.hashCode(numberOfKeyEvents)) * 31) + Integer.hashCode(daysSinceLastRequest)) * 31 + Integer.hashCode(numberOfReminders);
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RateUsRemoteConfig)) {
                return false;
            }
            RateUsRemoteConfig rateUsRemoteConfig = (RateUsRemoteConfig) obj;
            if (this.daysSinceLastReview != rateUsRemoteConfig.daysSinceLastReview) {
                return false;
            }
            if (this.numberOfKeyEvents != rateUsRemoteConfig.numberOfKeyEvents) {
                return false;
            }
            if (this.daysSinceLastRequest != rateUsRemoteConfig.daysSinceLastRequest) {
                return false;
            }
            return this.numberOfReminders == rateUsRemoteConfig.numberOfReminders;
        }

        public @NonNls String toString() {
            return "RateUsRemoteConfig(daysSinceLastReview=" + this.daysSinceLastReview + ", numberOfKeyEvents=" + this.numberOfKeyEvents + ", daysSinceLastRequest=" + this.daysSinceLastRequest + ", numberOfReminders=" + this.numberOfReminders + ')';
        }
    }

    public static final int instanceLimit = 8;
    public static final Companion companion = new Companion(null);
}
