/*
 * Reads the destination's single required argument, an IntroductoryOfferGranted stored under
 * introductory_offer_granted, out of a navigation Bundle and exposes it with value-based equality.
 * fromBundle, the only way to build an instance, throws when the key is absent, when the value is
 * null, or when the type is neither Parcelable nor Serializable.
 */
package app.navigation;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted;

import java.io.Serializable;
import java.util.HashMap;

public class IntroductoryOfferCongratulationsScreenArgs implements androidx.navigation.NavArgs {
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private IntroductoryOfferCongratulationsScreenArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static IntroductoryOfferCongratulationsScreenArgs fromBundle(@NonNull Bundle bundle) {
    IntroductoryOfferCongratulationsScreenArgs __result = new IntroductoryOfferCongratulationsScreenArgs();
    bundle.setClassLoader(IntroductoryOfferCongratulationsScreenArgs.class.getClassLoader());
    if (bundle.containsKey("introductory_offer_granted")) {
      // Checked at runtime against the class itself; enums pass because every Java enum is
      // Serializable.
      if (!Parcelable.class.isAssignableFrom(IntroductoryOfferGranted.class) && !Serializable.class.isAssignableFrom(IntroductoryOfferGranted.class)) {
          throw new UnsupportedOperationException(IntroductoryOfferGranted.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // Bundle.get returns Object, so the cast throws ClassCastException if another type was
      // stored under this key.
      IntroductoryOfferGranted introductoryOfferGranted = (IntroductoryOfferGranted) bundle.get("introductory_offer_granted");
      if (introductoryOfferGranted == null) {
          throw new IllegalArgumentException("Argument \"introductory_offer_granted\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("introductory_offer_granted", introductoryOfferGranted);
    } else {
      throw new IllegalArgumentException("Required argument \"introductory_offer_granted\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public IntroductoryOfferGranted getIntroductoryOfferGranted() {
    // Returns the value stored by fromBundle, which is never null for instances it builds.
    return (IntroductoryOfferGranted) arguments.get("introductory_offer_granted");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    IntroductoryOfferCongratulationsScreenArgs that = (IntroductoryOfferCongratulationsScreenArgs) object;
    if (arguments.containsKey("introductory_offer_granted") != that.arguments.containsKey("introductory_offer_granted")) {
      return false;
    }
    // Null-safe comparison that defers to IntroductoryOfferGranted.equals.
    if (getIntroductoryOfferGranted() != null ? !getIntroductoryOfferGranted().equals(that.getIntroductoryOfferGranted()) : that.getIntroductoryOfferGranted() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: a value whose hashCode is 5 gives 31 * 1 + 5 = 36; a null value would give 31.
    result = 31 * result + (getIntroductoryOfferGranted() != null ? getIntroductoryOfferGranted().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "IntroductoryOfferCongratulationsScreenArgs{"
        + "introductoryOfferGranted=" + getIntroductoryOfferGranted()
        + "}";
  }
}
