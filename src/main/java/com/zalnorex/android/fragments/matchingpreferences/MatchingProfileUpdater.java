/*
 * Declares one save operation per matching preference. Each method receives the profile as it was
 * and as edited, and returns problems keyed by error category; any method may throw
 * UnauthorizedRequestException. The guest implementation returns an empty map when nothing failed
 * and never throws.
 */
package com.zalnorex.android.fragments.matchingpreferences;

import com.zalnorex.android.http.UnauthorizedRequestException;
import com.zalnorex.android.utils.matchingprofile.MatchingPreferencesErrorCategory;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.util.Map;

public interface MatchingProfileUpdater {
  Map<MatchingPreferencesErrorCategory, String> saveTargetJobTitle(MatchingProfile currentMatchingProfile, MatchingProfile matchingProfile) throws UnauthorizedRequestException;

  /**
   * The zip-code fragment calls this with two profiles that differ only in location and radius.
   */
  Map<MatchingPreferencesErrorCategory, String> saveTargetLocation(MatchingProfile currentMatchingProfile, MatchingProfile matchingProfile) throws UnauthorizedRequestException;

  Map<MatchingPreferencesErrorCategory, String> saveTargetCompensation(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException;

  Map<MatchingPreferencesErrorCategory, String> saveTargetDisciplines(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException;

  Map<MatchingPreferencesErrorCategory, String> saveTargetIndustries(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException;
}
