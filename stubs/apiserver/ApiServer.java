// Stand-in for the app's API server: a small in-memory job-matching API on the JDK's HttpServer.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Serves the resources the app's http requests use, computed from data.json and from what it is
 * sent. Paths under api/me/ need a known X-Authorization token (401 otherwise); the others are
 * open to guests. Errors the app shows answer 400 with {"codes": [...]}.
 */
public class ApiServer implements HttpHandler {

    /** Form of the profile's subscribeDate and of the jobs' action dates. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> zipCodes = new HashMap<>();
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    /** Compensation id to its lower limit. */
    private final Map<Integer, Integer> lowerLimits = new HashMap<>();
    private final Set<Integer> degrees = new HashSet<>();
    private final Set<Integer> workExperiences = new HashSet<>();
    private final Set<Integer> disciplines = new HashSet<>();
    private final Set<Integer> industries = new HashSet<>();
    /** Accounts by lower-case e-mail, and by their current token. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int nextAccountId = 1;

    /** Ends a request with a status other than 200; a 400 carries the error codes. */
    private static class Failure extends RuntimeException {
        final int status;
        final List<String> codes;

        Failure(int status, List<String> codes) {
            super("HTTP " + status + " " + codes, null, false, false);
            this.status = status;
            this.codes = codes;
        }
    }

    private ApiServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(
                ApiServer.class.getResourceAsStream("/apiserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement zip : data.getAsJsonArray("zipcodes")) {
            zipCodes.put(str(zip.getAsJsonObject(), "zipCode"), zip.getAsJsonObject());
        }
        for (JsonElement job : data.getAsJsonArray("jobs")) {
            jobs.put(str(job.getAsJsonObject(), "id"), job.getAsJsonObject());
        }
        for (JsonElement compensation : data.getAsJsonObject("compensations").getAsJsonArray("compensations")) {
            lowerLimits.put(num(compensation.getAsJsonObject(), "id"), num(compensation.getAsJsonObject(), "lowerLimit"));
        }
        addIds(data.getAsJsonObject("educationdegrees").getAsJsonArray("degrees"), degrees);
        addIds(data.getAsJsonObject("workexperiences").getAsJsonArray("workExperiences"), workExperiences);
        for (JsonElement function : data.getAsJsonObject("disciplines").getAsJsonArray("functionsWithDisciplines")) {
            addIds(function.getAsJsonObject().getAsJsonArray("disciplines"), disciplines);
        }
        for (JsonElement sector : data.getAsJsonObject("industries").getAsJsonArray("sectorsWithIndustries")) {
            addIds(sector.getAsJsonObject().getAsJsonArray("industries"), industries);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port.
     */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every request received so far, as "METHOD path?query" with the path relative to the base URL
     * and the query as sent.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Runs on the port in args[0] (default 8080) until the process is killed.
     */
    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on " + apiServer.getBaseUrl());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));

        int status = 200;
        JsonElement answer;
        try {
            answer = route(method, path, parseForm(query), readBody(exchange),
                    exchange.getRequestHeaders().getFirst("X-Authorization"));
        } catch (Failure failure) {
            status = failure.status;
            answer = wrap("codes", toArray(failure.codes));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = new JsonObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> query, String body, String token) {
        if (path.equals("authenticate")) {
            expect(method, "POST");
            return authenticate(parseForm(body));
        }
        if (path.startsWith("api/me/")) {
            Account account = token == null ? null : tokens.get(token);
            if (account == null) {
                throw new Failure(401, Collections.<String>emptyList());
            }
            return routeMember(method, path.substring("api/me/".length()), account, body);
        }
        if (!path.startsWith("api/")) {
            throw notFound();
        }
        String resource = path.substring("api/".length());
        switch (resource) {
            case "accounts":
                expect(method, "POST");
                return createAccount(json(body));
            case "disciplines":
            case "industries":
            case "compensations":
            case "educationdegrees":
            case "workexperiences":
                expect(method, "GET");
                return data.get(resource);
            case "jobmatches":
                expect(method, "POST");
                return jobMatches(json(body), token);
            case "autocomplete/title":
                expect(method, "GET");
                return autocomplete(query.get("q"));
            case "disciplines/suggest":
                expect(method, "GET");
                return suggestDiscipline(query.get("jobTitle"));
            case "careertarget/locations":
                expect(method, "GET");
                return zip(query.get("q"));
        }
        String[] parts = resource.split("/");
        if (parts.length == 2 && parts[0].equals("zipcodes")) {
            expect(method, "GET");
            return zip(decode(parts[1]));
        }
        if (parts.length == 3 && parts[0].equals("job") && parts[1].equals("applicants")) {
            expect(method, "GET");
            return applicantsOf(decode(parts[2]));
        }
        if (parts.length == 3 && parts[0].equals("applicant") && parts[1].equals("jobs")) {
            expect(method, "GET");
            return jobsOfApplicant(decode(parts[2]), query.get("exclusion"));
        }
        throw notFound();
    }

    private JsonElement routeMember(String method, String path, Account account, String body) {
        if (method.equals("GET")) {
            switch (path) {
                case "profile":
                    return profile(account);
                case "jobs/saved":
                    return jobList(account.saved, "SAVED");
                case "jobs/liked":
                    return jobList(account.liked, "LIKED");
                case "jobs/applied":
                    return jobList(account.applied, "APPLIED");
            }
        } else if (method.equals("DELETE") && path.startsWith("jobs/saved/")) {
            account.saved.remove(jobId(decode(path.substring("jobs/saved/".length()))));
            return new JsonObject();
        } else if (method.equals("POST")) {
            JsonObject b = json(body);
            switch (path) {
                case "jobs/saved":
                    save(account, jobId(str(b, "id")));
                    return new JsonObject();
                case "jobs/saved/bulk":
                    for (String id : jobIds(b)) {
                        save(account, id);
                    }
                    return new JsonObject();
                case "jobs/removed":
                    remove(account, jobId(str(b, "id")));
                    return new JsonObject();
                case "jobs/removed/bulk":
                    for (String id : jobIds(b)) {
                        remove(account, id);
                    }
                    return new JsonObject();
                case "jobs/liked":
                    like(account, jobId(str(b, "id")));
                    return new JsonObject();
            }
        } else if (method.equals("PUT")) {
            return update(account, path, json(body));
        }
        throw notFound();
    }

    // ---- accounts

    private JsonElement createAccount(JsonObject b) {
        String email = str(b, "email");
        List<String> codes = new ArrayList<>();
        addIfBlank(codes, str(b, "firstName"), "firstname.required");
        addIfBlank(codes, str(b, "lastName"), "lastname.required");
        addIfBlank(codes, email, "email.required");
        addIfBlank(codes, str(b, "password"), "password.required");
        if (!isBlank(email) && accounts.containsKey(key(email))) {
            codes.add("account.exists");
        }
        if (!codes.isEmpty()) {
            throw new Failure(400, codes);
        }
        Account account = new Account(nextAccountId++);
        account.email = email.trim();
        account.password = str(b, "password");
        account.firstName = str(b, "firstName").trim();
        account.lastName = str(b, "lastName").trim();
        account.mobilePhone = str(b, "mobilePhone");
        account.zipCode = str(b, "currentZipCode");
        account.targetZip = str(b, "targetZipCode");
        account.targetTitle = str(b, "targetJobTitle");
        account.compensation = lowerLimits.containsKey(num(b, "currentCompensationId")) ? num(b, "currentCompensationId") : null;
        account.targetCompensation = lowerLimits.containsKey(num(b, "targetCompensationId")) ? num(b, "targetCompensationId") : null;
        accounts.put(key(email), account);
        JsonObject answer = newToken(account);
        answer.addProperty("id", account.id);
        return answer;
    }

    private JsonElement authenticate(Map<String, String> form) {
        Account account = accounts.get(key(form.get("email")));
        if (account == null || !account.password.equals(form.get("password"))) {
            throw bad("authentication.failed");
        }
        return wrap("token", toJson(account.token));
    }

    /** Replaces the account's token, e.g. after its e-mail or password changed. */
    private JsonObject newToken(Account account) {
        tokens.remove(account.token);
        account.token = UUID.randomUUID().toString();
        tokens.put(account.token, account);
        return wrap("token", toJson(account.token));
    }

    // ---- profile

    private JsonElement update(Account account, String path, JsonObject b) {
        switch (path) {
            case "profile/name":
                List<String> codes = new ArrayList<>();
                addIfBlank(codes, str(b, "firstName"), "firstname.required");
                addIfBlank(codes, str(b, "lastName"), "lastname.required");
                if (!codes.isEmpty()) {
                    throw new Failure(400, codes);
                }
                account.firstName = str(b, "firstName").trim();
                account.lastName = str(b, "lastName").trim();
                break;
            case "account/mobilephone":
                account.mobilePhone = str(b, "mobilePhone");
                break;
            case "account/email":
                String email = str(b, "email");
                if (isBlank(email)) {
                    throw bad("email.required");
                }
                Account other = accounts.get(key(email));
                if (other != null && other != account) {
                    throw bad("account.exists");
                }
                accounts.remove(key(account.email));
                account.email = email.trim();
                accounts.put(key(email), account);
                return newToken(account);
            case "account/password":
                if (!account.password.equals(str(b, "originalPassword"))) {
                    throw bad("originalPassword.invalid");
                }
                if (isBlank(str(b, "newPassword"))) {
                    throw bad("newPassword.required");
                }
                account.password = str(b, "newPassword");
                return newToken(account);
            case "profile/location":
                account.zipCode = str(zip(str(b, "zipCode")), "zipCode");
                break;
            case "profile/searchability/on":
            case "profile/searchability/off":
                account.searchable = path.endsWith("on");
                break;
            case "careerhistory/highestdegree":
                account.degree = knownId(b, degrees, "degree.invalid");
                break;
            case "careerhistory/workexperience":
                account.workExperience = knownId(b, workExperiences, "workExperience.invalid");
                break;
            case "careerhistory/compensation":
                account.compensation = knownId(b, lowerLimits.keySet(), "compensation.invalid");
                break;
            case "careerhistory/experiences":
                account.experiences = experiences(b);
                break;
            case "careertarget/location":
                account.targetZip = str(zip(str(b, "zipCode")), "zipCode");
                account.targetRadius = num(b, "radius");
                break;
            case "careertarget/compensation":
                account.targetCompensation = knownId(b, lowerLimits.keySet(), "compensation.invalid");
                break;
            case "careertarget/disciplines":
                account.disciplines = knownIds(b, disciplines, "disciplines.invalid");
                break;
            case "careertarget/industries":
                account.industries = knownIds(b, industries, "industries.invalid");
                break;
            case "careertarget/title":
                if (isBlank(str(b, "targetTitle"))) {
                    throw bad("targetTitle.required");
                }
                account.targetTitle = str(b, "targetTitle").trim();
                break;
            default:
                throw notFound();
        }
        return new JsonObject();
    }

    /**
     * Checks each experience, answering codes of the form experiences.INDEX.FIELD that the app's
     * career history screen reads; "experiences.INDEX.startDate" alone means it is after the end.
     */
    private JsonArray experiences(JsonObject b) {
        JsonArray experiences = b.has("experiences") ? b.getAsJsonArray("experiences") : new JsonArray();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < experiences.size(); i++) {
            JsonObject experience = experiences.get(i).getAsJsonObject();
            String prefix = "experiences." + i + ".";
            addIfBlank(codes, str(experience, "title"), prefix + "title");
            addIfBlank(codes, str(experience, "company"), prefix + "company");
            int start = months(experience.get("startDate"));
            int end = experience.has("endDate") ? months(experience.get("endDate")) : -1;
            if (start == 0) {
                codes.add(prefix + "startDate.required");
            }
            if (end == 0) {
                codes.add(prefix + "endDate.required");
            } else if (start > 0 && end > 0 && start > end) {
                codes.add(prefix + "startDate");
            }
        }
        if (!codes.isEmpty()) {
            throw new Failure(400, codes);
        }
        return experiences;
    }

    /** Months since year 0 of a {"month", "year"} object, or 0 when either part is unset. */
    private static int months(JsonElement date) {
        if (date == null || !date.isJsonObject()) {
            return 0;
        }
        int month = num(date.getAsJsonObject(), "month");
        int year = num(date.getAsJsonObject(), "year");
        return month > 0 && year > 0 ? year * 12 + month : 0;
    }

    /**
     * The profile in the form GetJobseekerProfileRequest parses. The profile counts as APPROVED
     * once it has what liking a job needs, INCOMPLETE before.
     */
    private JsonElement profile(Account a) {
        JsonObject profile = new JsonObject();
        profile.addProperty("jobseekerId", a.id);
        boolean finished = !isBlank(a.firstName) && !isBlank(a.lastName) && a.workExperience != null
                && a.degree != null && a.experiences.size() > 0;
        profile.addProperty("profileStatus", finished ? "APPROVED" : "INCOMPLETE");
        profile.addProperty("subscribeDate", new SimpleDateFormat(DATE_FORMAT).format(a.subscribed));
        profile.addProperty("isSearchable", a.searchable);

        JsonObject name = new JsonObject();
        name.addProperty("first", nz(a.firstName));
        name.addProperty("last", nz(a.lastName));
        profile.add("name", name);

        JsonObject zip = a.zipCode == null ? null : zipCodes.get(a.zipCode);
        JsonObject contact = new JsonObject();
        contact.addProperty("email", a.email);
        contact.addProperty("mobilePhone", nz(a.mobilePhone));
        contact.addProperty("city", zip == null ? "" : str(zip, "city"));
        contact.addProperty("state", zip == null ? "" : str(zip, "state"));
        contact.addProperty("zipCode", nz(a.zipCode));
        profile.add("contact", contact);

        JsonObject history = new JsonObject();
        history.add("mostRecentCompensation", compensation(a.compensation));
        if (a.workExperience != null) {
            history.add("workExperience", idObject(a.workExperience));
        }
        if (a.degree != null) {
            history.add("highestDegree", idObject(a.degree));
        }
        history.add("workExperiences", a.experiences);
        profile.add("careerHistory", history);

        JsonObject target = new JsonObject();
        target.addProperty("title", nz(a.targetTitle));
        if (a.targetCompensation != null) {
            target.add("compensation", compensation(a.targetCompensation));
        }
        JsonArray locations = new JsonArray();
        if (!isBlank(a.targetZip)) {
            JsonObject location = new JsonObject();
            location.addProperty("text", a.targetZip);
            location.addProperty("radius", a.targetRadius);
            locations.add(location);
        }
        target.add("locations", locations);
        target.add("disciplines", idArray(a.disciplines));
        target.add("industries", idArray(a.industries));
        profile.add("careerTarget", target);
        return profile;
    }

    /** {"id", "lowerLimit"}; an unset compensation gives id 0, which no list holds. */
    private JsonObject compensation(Integer id) {
        JsonObject compensation = idObject(id == null ? 0 : id);
        compensation.addProperty("lowerLimit", lowerLimit(id));
        return compensation;
    }

    private int lowerLimit(Integer compensationId) {
        Integer lowerLimit = compensationId == null ? null : lowerLimits.get(compensationId);
        return lowerLimit == null ? 0 : lowerLimit;
    }

    // ---- jobs

    /**
     * Active jobs whose title holds every word of the target title, within the radius (miles; 0
     * means anywhere) of the target zip code, paying at least the salary, and sharing a discipline
     * and the industry when those are chosen. A guest posts its preferences and exclusions; a
     * member's stored ones are used, leaving out the jobs it saved, removed, liked or applied to.
     */
    private JsonElement jobMatches(JsonObject b, String token) {
        String title;
        String zipCode;
        int radius;
        int salary;
        Collection<Integer> wantedDisciplines;
        Collection<Integer> wantedIndustries;
        Set<String> excluded = new HashSet<>();
        if (token != null) {
            Account a = tokens.get(token);
            if (a == null) {
                throw new Failure(401, Collections.<String>emptyList());
            }
            title = a.targetTitle;
            zipCode = a.targetZip;
            radius = a.targetRadius;
            salary = lowerLimit(a.compensation);
            wantedDisciplines = a.disciplines;
            wantedIndustries = a.industries;
            for (Map<String, Date> list : Arrays.asList(a.saved, a.removed, a.liked, a.applied)) {
                excluded.addAll(list.keySet());
            }
        } else {
            title = str(b, "title");
            zipCode = str(b, "zipCode");
            radius = num(b, "radius");
            salary = num(b, "salary");
            wantedDisciplines = ints(b, "disciplines");
            wantedIndustries = ints(b, "industries");
            excluded.addAll(strings(b, "exclusions"));
        }
        JsonObject origin = isBlank(zipCode) ? null : zip(zipCode);
        Set<String> words = words(title);

        JsonArray matches = new JsonArray();
        for (JsonObject job : jobs.values()) {
            if (excluded.contains(str(job, "id")) || !"ACTIVE".equals(str(job, "status"))
                    || !words(str(job, "title")).containsAll(words)
                    || (origin != null && radius > 0 && miles(origin, zipCodes.get(str(job, "zip"))) > radius)
                    || num(job, "salary") < salary
                    || (!wantedDisciplines.isEmpty() && Collections.disjoint(wantedDisciplines, ints(job, "disciplines")))
                    || (!wantedIndustries.isEmpty() && !wantedIndustries.contains(num(job, "industry")))) {
                continue;
            }
            matches.add(jobTuple(job, null, null));
        }
        return wrap("jobs", matches);
    }

    private JsonElement jobList(Map<String, Date> list, String action) {
        JsonArray tuples = new JsonArray();
        for (Map.Entry<String, Date> entry : list.entrySet()) {
            tuples.add(jobTuple(jobs.get(entry.getKey()), action, entry.getValue()));
        }
        return wrap("jobs", tuples);
    }

    /**
     * A job list entry as JsonParser.parseJobList reads it: {"job", "source", "action"}, the action
     * only for the member's own lists.
     */
    private JsonObject jobTuple(JsonObject data, String action, Date date) {
        JsonObject job = new JsonObject();
        JsonObject zip = zipCodes.get(str(data, "zip"));
        JsonObject location = new JsonObject();
        location.addProperty("id", str(data, "id"));
        location.addProperty("text", str(zip, "city") + ", " + str(zip, "state"));
        job.add("location", location);
        for (String key : new String[] {"title", "description", "status", "publishDate", "reportsTo", "yearsExperience"}) {
            job.add(key, data.get(key));
        }
        JsonObject company = new JsonObject();
        company.add("name", data.get("company"));
        company.add("industry", idObject(num(data, "industry")));
        company.add("employees", data.get("employees"));
        job.add("company", company);
        JsonObject compensation = new JsonObject();
        compensation.addProperty("total", String.format(Locale.US, "$%,d", num(data, "salary")));
        compensation.add("bonus", data.get("bonus"));
        compensation.add("other", data.get("other"));
        job.add("compensation", compensation);
        JsonObject source = new JsonObject();
        source.addProperty("hasRecruiter", data.has("recruiter"));
        job.add("source", source);
        job.add("disciplines", idArray(ints(data, "disciplines")));

        JsonObject tuple = new JsonObject();
        tuple.add("job", job);
        JsonObject tupleSource = source.deepCopy();
        if (data.has("recruiter")) {
            tupleSource.add("recruiter", data.get("recruiter"));
        }
        tuple.add("source", tupleSource);
        if (action != null) {
            JsonObject actionObject = new JsonObject();
            actionObject.addProperty("type", action);
            actionObject.addProperty("date", new SimpleDateFormat(DATE_FORMAT).format(date));
            tuple.add("action", actionObject);
        }
        return tuple;
    }

    private void save(Account account, String jobId) {
        account.saved.put(jobId, new Date());
        account.removed.remove(jobId);
    }

    /** A removed job leaves the member's other lists, as it does in the app. */
    private void remove(Account account, String jobId) {
        account.removed.put(jobId, new Date());
        account.saved.remove(jobId);
        account.liked.remove(jobId);
        account.applied.remove(jobId);
    }

    /** A like is the member's application: it is listed as applied and among the job's applicants. */
    private void like(Account account, String jobId) {
        Date now = new Date();
        account.liked.put(jobId, now);
        if (!account.applied.containsKey(jobId)) {
            account.applied.put(jobId, now);
        }
        account.saved.remove(jobId);
    }

    private String jobId(String id) {
        if (id == null || !jobs.containsKey(id)) {
            throw bad("job.invalid");
        }
        return id;
    }

    /** The "ids" of a bulk post, all checked before any is used. */
    private List<String> jobIds(JsonObject b) {
        List<String> ids = strings(b, "ids");
        for (String id : ids) {
            jobId(id);
        }
        return ids;
    }

    // ---- applicants

    /**
     * The shipped applicants plus every member that applied to a job, in the shipped form: "applied"
     * maps job ids to "yyyy-MM-dd".
     */
    private List<JsonObject> allApplicants() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement applicant : data.getAsJsonArray("applicants")) {
            all.add(applicant.getAsJsonObject());
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (Account account : accounts.values()) {
            if (account.applied.isEmpty()) {
                continue;
            }
            JsonObject applicant = new JsonObject();
            applicant.addProperty("id", "m" + account.id);
            applicant.addProperty("school", "");
            applicant.addProperty("mostRecentJobTitle", mostRecentTitle(account));
            if (account.degree != null) {
                applicant.addProperty("degree", account.degree);
            }
            if (account.compensation != null) {
                applicant.addProperty("compensation", account.compensation);
            }
            if (account.workExperience != null) {
                applicant.addProperty("workExperience", account.workExperience);
            }
            applicant.add("disciplines", toArray(account.disciplines));
            JsonObject applied = new JsonObject();
            for (Map.Entry<String, Date> entry : account.applied.entrySet()) {
                applied.addProperty(entry.getKey(), day.format(entry.getValue()));
            }
            applicant.add("applied", applied);
            all.add(applicant);
        }
        return all;
    }

    /** The title of the current experience, else of the first one listed. */
    private static String mostRecentTitle(Account account) {
        String first = null;
        for (JsonElement experience : account.experiences) {
            String title = nz(str(experience.getAsJsonObject(), "title"));
            if (!experience.getAsJsonObject().has("endDate")) {
                return title;
            }
            first = first == null ? title : first;
        }
        return nz(first);
    }

    private JsonElement applicantsOf(String jobId) {
        if (!jobs.containsKey(jobId)) {
            throw notFound();
        }
        JsonArray list = new JsonArray();
        for (JsonObject applicant : allApplicants()) {
            JsonElement applied = applicant.getAsJsonObject("applied").get(jobId);
            if (applied == null) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.add("id", applicant.get("id"));
            out.add("school", applicant.get("school"));
            out.add("mostRecentJobTitle", applicant.get("mostRecentJobTitle"));
            for (String key : new String[] {"degree", "compensation", "workExperience"}) {
                if (applicant.has(key)) {
                    out.add(key, idObject(num(applicant, key)));
                }
            }
            // The app reads the month as 1-12 and takes the last day of it.
            JsonObject date = new JsonObject();
            date.addProperty("year", Integer.parseInt(applied.getAsString().substring(0, 4)));
            date.addProperty("month", Integer.parseInt(applied.getAsString().substring(5, 7)));
            out.add("applicationDate", date);
            out.add("disciplines", idArray(ints(applicant, "disciplines")));
            list.add(out);
        }
        return wrap("applicants", list);
    }

    private JsonElement jobsOfApplicant(String applicantId, String excludedJobId) {
        for (JsonObject applicant : allApplicants()) {
            if (applicantId.equals(str(applicant, "id"))) {
                JsonArray list = new JsonArray();
                for (String jobId : applicant.getAsJsonObject("applied").keySet()) {
                    if (!jobId.equals(excludedJobId)) {
                        list.add(jobTuple(jobs.get(jobId), null, null));
                    }
                }
                return wrap("jobs", list);
            }
        }
        throw notFound();
    }

    // ---- look-ups

    private JsonObject zip(String zipCode) {
        JsonObject zip = zipCode == null ? null : zipCodes.get(zipCode.trim());
        if (zip == null) {
            throw bad("zipCode.invalid");
        }
        return zip;
    }

    /** Up to ten known job titles (jobs and applicants) containing the text, in alphabetical order. */
    private JsonElement autocomplete(String text) {
        Set<String> titles = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            List<JsonObject> sources = new ArrayList<>(jobs.values());
            for (JsonElement applicant : data.getAsJsonArray("applicants")) {
                sources.add(applicant.getAsJsonObject());
            }
            for (JsonObject source : sources) {
                String title = str(source, source.has("title") ? "title" : "mostRecentJobTitle");
                if (title.toLowerCase(Locale.ROOT).contains(needle)) {
                    titles.add(title);
                }
            }
        }
        return wrap("values", toArray(new ArrayList<>(titles).subList(0, Math.min(10, titles.size()))));
    }

    /**
     * The discipline most common among the jobs sharing a word with the title (lowest id on a tie);
     * {} when there is none.
     */
    private JsonElement suggestDiscipline(String title) {
        Set<String> words = words(title);
        Map<Integer, Integer> counts = new HashMap<>();
        for (JsonObject job : jobs.values()) {
            if (!Collections.disjoint(words, words(str(job, "title")))) {
                for (Integer discipline : ints(job, "disciplines")) {
                    counts.put(discipline, counts.containsKey(discipline) ? counts.get(discipline) + 1 : 1);
                }
            }
        }
        Integer best = null;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            if (best == null || entry.getValue() > counts.get(best)
                    || (entry.getValue().equals(counts.get(best)) && entry.getKey() < best)) {
                best = entry.getKey();
            }
        }
        JsonObject answer = new JsonObject();
        if (best != null) {
            answer.addProperty("id", best);
        }
        return answer;
    }

    /** Great-circle distance in miles between two zip code entries. */
    private static double miles(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(to.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.get("longitude").getAsDouble() - from.get("longitude").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    /** Lower-case words of a title. */
    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        if (text != null) {
            for (String word : text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    private Integer knownId(JsonObject b, Set<Integer> known, String code) {
        if (!known.contains(num(b, "id"))) {
            throw bad(code);
        }
        return num(b, "id");
    }

    private List<Integer> knownIds(JsonObject b, Set<Integer> known, String code) {
        List<Integer> ids = ints(b, "ids");
        if (!known.containsAll(ids)) {
            throw bad(code);
        }
        return ids;
    }

    // ---- JSON and HTTP helpers

    private static void addIds(JsonArray items, Set<Integer> into) {
        for (JsonElement item : items) {
            into.add(num(item.getAsJsonObject(), "id"));
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static List<Integer> ints(JsonObject object, String key) {
        List<Integer> list = new ArrayList<>();
        if (object.has(key)) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                list.add(element.getAsInt());
            }
        }
        return list;
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        if (object.has(key)) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    private static JsonObject idObject(int id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        return object;
    }

    private static JsonArray idArray(List<Integer> ids) {
        JsonArray array = new JsonArray();
        for (Integer id : ids) {
            array.add(idObject(id));
        }
        return array;
    }

    private static JsonArray toArray(List<?> values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(toJson(value));
        }
        return array;
    }

    private static JsonElement toJson(Object value) {
        return value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive((String) value);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }

    private static void addIfBlank(List<String> codes, String text, String code) {
        if (isBlank(text)) {
            codes.add(code);
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static Failure bad(String code) {
        return new Failure(400, Collections.singletonList(code));
    }

    private static Failure notFound() {
        return new Failure(404, Collections.<String>emptyList());
    }

    private static void expect(String method, String expected) {
        if (!method.equals(expected)) {
            throw new Failure(405, Collections.<String>emptyList());
        }
    }

    private static JsonObject json(String body) {
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Name/value pairs of a query string or form body. */
    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
