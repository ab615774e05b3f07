/*
 * Holds a jobseeker's matching targets (job title, location with radius, compensation, discipline
 * ids and industry ids), normally copied from a JobseekerProfile by createMatchingProfileFrom. The
 * hasDifferent methods compare this snapshot field by field against an updated one, so a caller
 * can tell which targets changed. Each comparison treats two nulls as equal and exactly one null
 * as a change, and the id sets are compared ignoring order.
 */
package com.zalnorex.android.utils.matchingprofile;

import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerTargetIndustry;
import com.zalnorex.android.database.staticdata.Compensation;

import java.util.HashSet;
import java.util.Set;

public class MatchingProfile {
    private String targetJobTitle;
    private String targetLocation;
    private Integer targetRadius;
    private Compensation targetCompensation;
    private Set<Integer> targetIndustries;
    private Set<Integer> targetDisciplines;

    /**
     * Both id sets start empty so the set comparisons and hasTargetDisciplines work on a profile
     * whose sets were never assigned.
     */
    public MatchingProfile() {
        targetIndustries = new HashSet<Integer>();
        targetDisciplines = new HashSet<Integer>();
    }
    
    /**
     * Copies the single-valued targets directly and turns the discipline and industry entries into
     * id sets. Entries without a discipline or industry are skipped, repeated ids collapse into
     * one, and when the profile has none the empty sets from the constructor remain.
     */
    public static MatchingProfile createMatchingProfileFrom(JobseekerProfile profile) {
        MatchingProfile matchingProfile = new MatchingProfile();
        matchingProfile.setTargetJobTitle(profile.getTargetJobTitle());
        matchingProfile.setTargetLocation(profile.getTargetLocation());
        matchingProfile.setTargetRadius(profile.getTargetRadius());
        matchingProfile.setTargetCompensation(profile.getTargetCompensation());
        if (profile.hasTargetDisciplines()) {
            Set<Integer> ids = new HashSet<Integer>();
            for (JobseekerTargetDiscipline discipline : profile.getTargetDisciplines()) {
                if (discipline.hasDiscipline()) ids.add(discipline.getDiscipline().getId());
            }
            matchingProfile.setTargetDisciplineIds(ids);
        }
        if (profile.hasTargetIndustries()) {
            Set<Integer> ids = new HashSet<Integer>();
            for (JobseekerTargetIndustry industry : profile.getTargetIndustries()) {
                if (industry.hasIndustry()) ids.add(industry.getIndustry().getId());
            }
            matchingProfile.setTargetIndustryIds(ids);
        }
        return matchingProfile;
    }

    /**
     * Titles are trimmed before a case-sensitive comparison, so "Designer " and "Designer" count
     * as unchanged while "designer" does not; null against any non-null title, even an empty one,
     * counts as changed.
     */
    public boolean hasDifferentTargetJobTitle(final MatchingProfile updatedProfile) {
        boolean hasChanged;
        final String targetJobTitle = getTargetJobTitle();
        final String updatedJobTitle = updatedProfile.getTargetJobTitle();
        if (targetJobTitle != null && updatedJobTitle != null) {
            hasChanged = !targetJobTitle.trim().equals(updatedJobTitle.trim());
        } else {
            hasChanged = !(targetJobTitle == null && updatedJobTitle == null);
        }
        return hasChanged;
    }

    /**
     * The radius matters only when both locations are set: "Paris" with 10 against "Paris" with 20
     * is a change, but if either location is null the radii are ignored. Locations are not
     * trimmed, unlike job titles.
     */
    public boolean hasDifferentTargetLocation(final MatchingProfile updatedProfile) {
        boolean hasChanged;
        if (getTargetLocation() != null && updatedProfile.getTargetLocation() != null) {
            final Integer radius = getTargetRadius();
            final Integer updatedRadius = updatedProfile.getTargetRadius();
            // Radii are boxed, so compare their values rather than their references
            final boolean sameRadius = radius == null ? updatedRadius == null : radius.equals(updatedRadius);
            hasChanged = !(getTargetLocation().equals(updatedProfile.getTargetLocation())
                    && sameRadius);
        } else {
            hasChanged = !(getTargetLocation() == null && updatedProfile.getTargetLocation() == null);
        }
        return hasChanged;
    }

    /**
     * When both compensations are set they are compared through their getId values; otherwise only
     * a null-versus-non-null difference counts as a change.
     */
    public boolean hasDifferentTargetCompensation(final MatchingProfile updatedProfile) {
        boolean hasChanged;
        if (updatedProfile.getTargetCompensation() != null && getTargetCompensation() != null) {
            hasChanged = getTargetCompensation().getId() != updatedProfile.getTargetCompensation().getId();
        } else {
            hasChanged = !(updatedProfile.getTargetCompensation() == null && getTargetCompensation() == null);
        }
        return hasChanged;
    }

    public boolean hasDifferentTargetDisciplines(final MatchingProfile updatedProfile) {
        boolean hasChanged = true;
        final Set<Integer> disciplineIds = getTargetDisciplineIds();
        final Set<Integer> updatedDisciplineIds = updatedProfile.getTargetDisciplineIds();
        // Sets hold no duplicates, so equal sizes plus every old id being present in the new set
        // means the sets are equal: {3, 5} against {5, 3} is unchanged, while {3, 5} against {3,
        // 7} fails at 5.
        if (disciplineIds.size() != updatedDisciplineIds.size()) {
            return hasChanged;
        }
        for (final Integer id : disciplineIds) {
            if (!updatedDisciplineIds.contains(id)) {
                return hasChanged;
            }
        }
        return false;
    }

    public boolean hasDifferentTargetIndustries(final MatchingProfile updatedProfile) {
        boolean hasChanged = true;
        final Set<Integer> industryIds = getTargetIndustryIds();
        final Set<Integer> updatedIndustryIds = updatedProfile.getTargetIndustryIds();
        if (industryIds.size() != updatedIndustryIds.size()) {
            return hasChanged;
        }
        for (final Integer id : industryIds) {
            if (!updatedIndustryIds.contains(id)) {
                return hasChanged;
            }
        }
        return false;
    }

    public String getTargetJobTitle() {
        return targetJobTitle;
    }

    public void setTargetJobTitle(String targetJobTitle) {
        this.targetJobTitle = targetJobTitle;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    public void setTargetLocation(String targetLocation) {
        this.targetLocation = targetLocation;
    }

    public Integer getTargetRadius() {
        return targetRadius;
    }

    /**
     * Takes a primitive and boxes it, so the radius is null only on a profile where it was never
     * set.
     */
    public void setTargetRadius(int targetRadius) {
        this.targetRadius = targetRadius;
    }

    public Compensation getTargetCompensation() {
        return targetCompensation;
    }

    public void setTargetCompensation(Compensation targetCompensation) {
        this.targetCompensation = targetCompensation;
    }

    /**
     * Returns the live set, so callers that modify it change this profile.
     */
    public Set<Integer> getTargetDisciplineIds() {
        return targetDisciplines;
    }

    /**
     * Stores the given set itself rather than a copy, so later changes the caller makes to it show
     * up in this profile and its comparisons.
     */
    public void setTargetDisciplineIds(Set<Integer> targetDisciplineIds) {
        this.targetDisciplines = targetDisciplineIds;
    }

    public Set<Integer> getTargetIndustryIds() {
        return targetIndustries;
    }

    public void setTargetIndustryIds(Set<Integer> targetIndustryIds) {
        this.targetIndustries = targetIndustryIds;
    }

    /**
     * Reports false for a null set as well as an empty one.
     */
    public boolean hasTargetDisciplines() {
        return targetDisciplines != null && targetDisciplines.size() > 0;
    }
}
