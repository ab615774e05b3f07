/*
 * Maps one row of the jobseeker_target_industry table, tying a jobseeker profile to an industry
 * through two required foreign keys. The stored industry is used only for its id: the getter looks
 * the industry up in the static-data memory cache.
 */
package com.zalnorex.android.database.jobseeker;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.staticdata.Industry;

@DatabaseTable(tableName = "jobseeker_target_industry")
public class JobseekerTargetIndustry {
  @DatabaseField(generatedId = true)
  private int id;

  @DatabaseField(foreign = true, canBeNull = false)
  private JobseekerProfile jobseekerProfile;

  @DatabaseField(foreign = true, canBeNull = false)
  private Industry industry;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public JobseekerProfile getJobseekerProfile() {
    return jobseekerProfile;
  }

  public void setJobseekerProfile(JobseekerProfile jobseekerProfile) {
    this.jobseekerProfile = jobseekerProfile;
  }

  public Industry getIndustry() {
    // Throws NullPointerException if no industry has been set, because the stored reference is
    // dereferenced first.
    return StaticDataMemoryCache.getIndustry(industry.getId());
  }

  public Boolean hasIndustry() {
    // True only when the cache holds an entry for the stored id.
    return getIndustry() != null;
  }

  public void setIndustry(Industry industry) {
    this.industry = industry;
  }
}
