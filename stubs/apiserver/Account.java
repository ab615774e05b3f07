// Stand-in for the app's API server: one member account as the server keeps it in memory.
package apiserver;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A member's account, profile and job lists. Ids of static data are null while unset; the job
 * maps go from job id to the date of the action, in the order the actions happened.
 */
class Account {
    final int id;
    final Date subscribed = new Date();
    String email;
    String password;
    String token;
    String firstName;
    String lastName;
    String mobilePhone;
    String zipCode;
    Integer compensation;
    Integer workExperience;
    Integer degree;
    JsonArray experiences = new JsonArray();
    boolean searchable = true;
    String targetTitle;
    Integer targetCompensation;
    String targetZip;
    int targetRadius = 50;
    List<Integer> disciplines = new ArrayList<>();
    List<Integer> industries = new ArrayList<>();
    final Map<String, Date> saved = new LinkedHashMap<>();
    final Map<String, Date> removed = new LinkedHashMap<>();
    final Map<String, Date> liked = new LinkedHashMap<>();
    final Map<String, Date> applied = new LinkedHashMap<>();

    Account(int id) {
        this.id = id;
    }
}
