/*
 * Exercises JsonParser.parseJobList and MatchingProfile on server answers for one member created
 * by createMember(). The first test saves three jobs and parses the saved list. The second sets
 * target disciplines and industries, loads the profile through GetJobseekerProfileRequest, and
 * compares MatchingProfile copies before and after edits. Both tests load static data first and
 * need createMember() to run before any call that passes the token.
 */
package com.zalnorex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalnorex.android.AppTestCase;
import com.zalnorex.android.GettingStartedAndSignupTest;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.ProfileStatus;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of MatchingProfile and the parsing of JsonParser, fed with what the API stand-in sends
 * for a member who targets "Analyst" jobs in disciplines 4 and 5 and industry 21.
 */
public class MatchingProfileAndJsonParserTest extends AppTestCase {

    /**
     * The token returned when the member was created; every call under api/me/ passes it.
     */
    private String token;

    @Test
    public void parsesAJobListWithActionDatesAndDisciplines() throws Exception {
        GettingStartedAndSignupTest.loadStaticData();
        createMember();
        // Rounded down to a whole second because the action dates come back with second precision:
        // a save at 12:00:00.700 reads back as 12:00:00, which still does not fall before this
        // bound.
        long before = System.currentTimeMillis() / 1000 * 1000;
        // The jobs are saved in this order, and the assertions expect the parsed list in the same
        // order, with 1007 first.
        for (String id : new String[] {"1007", "1001", "1002"}) {
            callServer("POST", "api/me/jobs/saved", "{\"id\":\"" + id + "\"}", token);
        }
        List<Job> jobs = new ArrayList<>();
        List<JobDiscipline> disciplines = new ArrayList<>();
        Map<String, Date> dates = new HashMap<>();
        JsonParser.parseJobList(new JSONObject(callServer("GET", "api/me/jobs/saved", null, token)), jobs, disciplines, dates);

        assertEquals(3, jobs.size());
        Job banking = jobs.get(0);
        assertEquals("1007", banking.getId());
        assertEquals("Investment Banking Analyst", banking.getTitle());
        assertEquals("New York, NY", banking.getLocation());
        assertEquals("Banking", banking.getCompanyIndustry().getName());
        assertEquals("$150,000", banking.getCompensationTotal());
        assertTrue(banking.isHasRecruiter());
        assertFalse(banking.isRecruiterDetailsVisible());
        Job java = jobs.get(1);
        assertEquals("Dana Reyes", java.getRecruiterFirstName() + " " + java.getRecruiterLastName());
        assertTrue(java.isRecruiterDetailsVisible());
        assertFalse(jobs.get(2).isHasRecruiter());

        List<String> pairs = new ArrayList<>();
        for (JobDiscipline discipline : disciplines) {
            pairs.add(discipline.getJob().getId() + ":" + discipline.getDiscipline().getId());
        }
        // Disciplines follow the job order, and within a job the order in which that job lists
        // them, so 5 comes before 4 for 1007.
        assertEquals(Arrays.asList("1007:5", "1007:4", "1001:1", "1002:1"), pairs);
        // One action date per saved job, each lying between the start bound and now.
        assertEquals(3, dates.size());
        for (Date date : dates.values()) {
            assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
        }
    }

    @Test
    public void parsesTheProfileIntoAMatchingProfileThatSeesChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GettingStartedAndSignupTest.loadStaticData();
        createMember();
        // Sets the target disciplines and industries that the profile, and then the matching
        // profile, must show.
        callServer("PUT", "api/me/careertarget/disciplines", "{\"ids\":[4,5]}", token);
        callServer("PUT", "api/me/careertarget/industries", "{\"ids\":[21]}", token);
        // The profile request runs as this member, so the member's token is stored first.
        SharedPreferencesUtils.setAuthorizationToken(app, token);
        new GetJobseekerProfileRequest(app).execute();

        JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(app);
        // The member has no work experience, degree or experiences yet, so the profile is expected
        // to be INCOMPLETE.
        assertEquals(ProfileStatus.INCOMPLETE, profile.getProfileStatus());
        assertNotNull(profile.getSubscribeDate());
        assertEquals("Ann Lee ann@example.com", profile.getFirstName() + " " + profile.getLastName() + " " + profile.getEmail());
        assertEquals("Jersey City 07302", profile.getCity() + " " + profile.getZipCode());
        // The lower limit of the current compensation, id 2 as posted in createMember().
        assertEquals(75000, profile.getMostRecentCompensation().getLowerLimit());

        MatchingProfile current = MatchingProfile.createMatchingProfileFrom(profile);
        assertEquals("Analyst", current.getTargetJobTitle());
        assertEquals("10001", current.getTargetLocation());
        // No radius was posted, so the expected 50 is the radius the server assigns.
        assertEquals(Integer.valueOf(50), current.getTargetRadius());
        assertEquals(4, current.getTargetCompensation().getId());
        assertEquals(new HashSet<>(Arrays.asList(4, 5)), current.getTargetDisciplineIds());
        assertEquals(new HashSet<>(Arrays.asList(21)), current.getTargetIndustryIds());
        assertTrue(current.hasTargetDisciplines());

        // Built from the same profile as current, so it starts out equal and each edit below shows
        // which comparisons react.
        MatchingProfile updated = MatchingProfile.createMatchingProfileFrom(profile);
        // Surrounding spaces must not count as a different title.
        updated.setTargetJobTitle(" Analyst ");
        // A new Compensation object with the same id 4 must count as the same compensation, so the
        // comparison goes by id.
        Compensation sameCompensation = new Compensation();
        sameCompensation.setId(4);
        updated.setTargetCompensation(sameCompensation);
        // Sets compare without regard to order, so {5, 4} equals {4, 5}.
        updated.setTargetDisciplineIds(new HashSet<>(Arrays.asList(5, 4)));
        assertFalse(updated.hasDifferentTargetJobTitle(current));
        assertFalse(updated.hasDifferentTargetLocation(current));
        assertFalse(updated.hasDifferentTargetCompensation(current));
        assertFalse(updated.hasDifferentTargetDisciplines(current));
        assertFalse(updated.hasDifferentTargetIndustries(current));

        updated.setTargetJobTitle("Analyst II");
        // Only the radius changes, from 50 to 25, while the zip stays 10001, yet the location must
        // count as different.
        updated.setTargetRadius(25);
        updated.setTargetCompensation(StaticDataMemoryCache.getCompensation(5));
        updated.setTargetDisciplineIds(new HashSet<>(Arrays.asList(4, 6)));
        // An empty set compared with {21} counts as a change.
        updated.setTargetIndustryIds(new HashSet<Integer>());
        assertTrue(updated.hasDifferentTargetJobTitle(current));
        assertTrue(updated.hasDifferentTargetLocation(current));
        assertTrue(updated.hasDifferentTargetCompensation(current));
        assertTrue(updated.hasDifferentTargetDisciplines(current));
        assertTrue(updated.hasDifferentTargetIndustries(current));

        // A guest without a location or compensation yet.
        MatchingProfile empty = new MatchingProfile();
        assertTrue(current.hasDifferentTargetLocation(empty));
        assertTrue(current.hasDifferentTargetCompensation(empty));
        // Two profiles with no location are not different.
        assertFalse(empty.hasDifferentTargetLocation(new MatchingProfile()));
        assertFalse(empty.hasTargetDisciplines());
    }

    /** Creates the member on the stand-in and keeps its token. */
    private void createMember() throws Exception {
        // Posted with no token, as a guest; the token in the answer is kept for the member calls.
        token = new JSONObject(callServer("POST", "api/accounts", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\","
                + "\"email\":\"ann@example.com\",\"password\":\"secret1\",\"currentZipCode\":\"07302\","
                + "\"targetZipCode\":\"10001\",\"targetJobTitle\":\"Analyst\",\"currentCompensationId\":2,"
                + "\"targetCompensationId\":4}", null)).getString("token");
    }
}
