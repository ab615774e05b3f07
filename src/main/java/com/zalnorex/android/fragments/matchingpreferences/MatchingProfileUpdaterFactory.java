/*
 * Picks the updater per call from the login state: the member updater when SharedPreferencesUtils
 * reports a logged-in user, otherwise the guest one.
 */
package com.zalnorex.android.fragments.matchingpreferences;

import android.content.Context;

import com.zalnorex.android.utils.SharedPreferencesUtils;

public class MatchingProfileUpdaterFactory {
  static public MatchingProfileUpdater chooseMatchingProfileUpdater(Context context) {
    if (SharedPreferencesUtils.isUserLoggedIn(context)) {
      return new MemberMatchingProfileUpdater(context);
    } else {
      return new GuestMatchingProfileUpdater(context);
    }
  }
}
