/*
 * Builds the navigation action from the welcome screen to the sign-up chooser screen, carrying
 * three arguments. The static factory calls a private constructor that stores featureType,
 * needSyncKeysAndPasswords and needCreateTrialAccount in a map under fixed string keys. The
 * navigation component reads getActionId and getArguments, and getArguments copies each stored
 * value into a Bundle under the same key. The getters, equals, hashCode and toString all read from
 * that one map.
 */
package com.server.auditor.ssh.client.onboarding;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public abstract class WelcomeScreenDirections {
    /**
     * All three values are required parameters, so every action built here holds all three keys.
     */
    public static ActionWelcomeScreenToSignUpChooserScreen actionWelcomeScreenToSignUpChooserScreen(int featureType, boolean needSyncKeysAndPasswords, boolean needCreateTrialAccount) {
        return new ActionWelcomeScreenToSignUpChooserScreen(featureType, needSyncKeysAndPasswords, needCreateTrialAccount);
    }

    public static class ActionWelcomeScreenToSignUpChooserScreen implements NavDirections {
      /**
       * Maps each argument name to its boxed value. Only the constructor writes to it, so the
       * unboxing casts in the getters always find a value.
       */
      private final HashMap arguments = new HashMap();

      /**
       * Private, so instances come only from the outer factory method.
       */
      private ActionWelcomeScreenToSignUpChooserScreen(int featureType, boolean needSyncKeysAndPasswords, boolean needCreateTrialAccount) {
        this.arguments.put("featureType", featureType);
        this.arguments.put("needSyncKeysAndPasswords", needSyncKeysAndPasswords);
        this.arguments.put("needCreateTrialAccount", needCreateTrialAccount);
      }

      @Override
      @SuppressWarnings("unchecked")
      public Bundle getArguments() {
        // Each containsKey check passes for every instance, because the constructor fills all
        // three keys. The Bundle keys must match the names the destination screen reads.
        Bundle __result = new Bundle();
        if (arguments.containsKey("featureType")) {
          int featureType = (int) arguments.get("featureType");
          __result.putInt("featureType", featureType);
        }
        if (arguments.containsKey("needSyncKeysAndPasswords")) {
          boolean needSyncKeysAndPasswords = (boolean) arguments.get("needSyncKeysAndPasswords");
          __result.putBoolean("needSyncKeysAndPasswords", needSyncKeysAndPasswords);
        }
        if (arguments.containsKey("needCreateTrialAccount")) {
          boolean needCreateTrialAccount = (boolean) arguments.get("needCreateTrialAccount");
          __result.putBoolean("needCreateTrialAccount", needCreateTrialAccount);
        }
        return __result;
      }

      @Override
      public int getActionId() {
        // The navigation resource id of this action. equals compares it too.
        return R.id.action_welcomeScreen_to_signUpChooserScreen;
      }

      @SuppressWarnings("unchecked")
      public int getFeatureType() {
        return (int) arguments.get("featureType");
      }

      @SuppressWarnings("unchecked")
      public boolean getNeedCreateTrialAccount() {
        return (boolean) arguments.get("needCreateTrialAccount");
      }

      @SuppressWarnings("unchecked")
      public boolean getNeedSyncKeysAndPasswords() {
        return (boolean) arguments.get("needSyncKeysAndPasswords");
      }

      @Override
      public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionWelcomeScreenToSignUpChooserScreen that = (ActionWelcomeScreenToSignUpChooserScreen) object;
        // Compares the presence and then the value of each argument in turn, and returns false at
        // the first mismatch.
        if (arguments.containsKey("featureType") != that.arguments.containsKey("featureType")) {
          return false;
        }
        if (getFeatureType() != that.getFeatureType()) {
          return false;
        }
        if (arguments.containsKey("needSyncKeysAndPasswords") != that.arguments.containsKey("needSyncKeysAndPasswords")) {
          return false;
        }
        if (getNeedSyncKeysAndPasswords() != that.getNeedSyncKeysAndPasswords()) {
          return false;
        }
        if (arguments.containsKey("needCreateTrialAccount") != that.arguments.containsKey("needCreateTrialAccount")) {
          return false;
        }
        if (getNeedCreateTrialAccount() != that.getNeedCreateTrialAccount()) {
          return false;
        }
        return getActionId() == that.getActionId();
      }

      @Override
      public int hashCode() {
        int result = 1;
        // Combines the same fields that equals compares, with each boolean counted as 1 or 0. For
        // example, featureType 2, true and false give 31*1+2=33, then 31*33+1=1024, then
        // 31*1024+0=31744, before the action id is folded in.
        result = 31 * result + getFeatureType();
        result = 31 * result + (getNeedSyncKeysAndPasswords() ? 1 : 0);
        result = 31 * result + (getNeedCreateTrialAccount() ? 1 : 0);
        result = 31 * result + getActionId();
        return result;
      }

      @Override
      public String toString() {
        return "ActionWelcomeScreenToSignUpChooserScreen(actionId=" + getActionId() + "){"
            + "featureType=" + getFeatureType()
            + ", needSyncKeysAndPasswords=" + getNeedSyncKeysAndPasswords()
            + ", needCreateTrialAccount=" + getNeedCreateTrialAccount()
            + "}";
      }
    }
}
