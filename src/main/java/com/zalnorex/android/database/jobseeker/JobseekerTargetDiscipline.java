/*
 * Maps one row of the jobseeker_target_discipline table, tying a jobseeker profile to a discipline
 * through two required foreign keys. The stored discipline is used only for its id: the getter
 * looks the discipline up in the static-data memory cache.
 */
package com.zalnorex.android.database.jobseeker;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.staticdata.Discipline;

@DatabaseTable(tableName = "jobseeker_target_discipline")
public class JobseekerTargetDiscipline {
  @DatabaseField(generatedId = true)
  private int id;

  @DatabaseField(foreign = true, canBeNull = false)
  private JobseekerProfile jobseekerProfile;

  @DatabaseField(foreign = true, canBeNull = false)
  private Discipline discipline;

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

  public Discipline getDiscipline() {
    // Throws NullPointerException if no discipline has been set, because the stored reference is
    // dereferenced before the cache lookup.
    return StaticDataMemoryCache.getDiscipline(discipline.getId());
  }

  public Boolean hasDiscipline() {
    // True only when the cache holds an entry for the stored id. A discipline must still be set
    // first.
    return getDiscipline() != null;
  }

  public void setDiscipline(Discipline discipline) {
    this.discipline = discipline;
  }
}
