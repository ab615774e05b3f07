/*
 * Lists the states a jobseeker profile can be in.
 */
package com.zalnorex.android.database.jobseeker;

public enum ProfileStatus{
  APPROVED, PENDING, NO_PROFILE, INCOMPLETE, DELETED, SUSPENDED, REMOVED, DECLINED
}
