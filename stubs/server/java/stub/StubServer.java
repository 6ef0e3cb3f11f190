/*
 * Stub server for the two web services that the app's api/APIClient calls and that cannot be
 * reached here: the app service (ISD and STD codes, number search, number submission) and the
 * key service (ad unit ids). It does the work with libphonenumber and its carrier and geocoder
 * data, and with the two data files beside it. Start: java stub.StubServer PORT (127.0.0.1).
 */
package stub;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TreeSet;
import java.util.regex.Pattern;

public final class StubServer {

    static final String APP = "/app_service/services_v1.0/";
    static final String KEYS = "/app/services/v1/";
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final Gson gson = new Gson();
    private final Map<String, String> regionByAlpha3 = new HashMap<>();
    private final List<Map<String, String>> submissions = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer();
        server.createContext(APP + "isdAndStdCodes", stub.handler(form -> stub.isdAndStdCodes()));
        server.createContext(APP + "SearchDetail", stub.handler(stub::searchDetail));
        server.createContext(APP + "NumberSubmit", stub.handler(stub::numberSubmit));
        server.createContext(KEYS + "getKeys", stub.handler(stub::getKeys));
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + port);
    }

    StubServer() {
        for (String region : phoneUtil.getSupportedRegions()) {
            String alpha3 = alpha3(region);
            if (!alpha3.isEmpty()) {
                regionByAlpha3.put(alpha3.toLowerCase(Locale.ROOT), region);
            }
        }
    }

    interface Service {
        Object answer(Map<String, String> form) throws IOException;
    }

    /** Reads the url-encoded form of the request and answers with the service's object as JSON. */
    private HttpHandler handler(Service service) {
        return exchange -> {
            try {
                byte[] body = gson.toJson(service.answer(form(exchange))).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        };
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Every region that the phone library knows, and the STD codes of the shipped cities. */
    Map<String, Object> isdAndStdCodes() throws IOException {
        List<Map<String, String>> isd = new ArrayList<>();
        for (String region : new TreeSet<>(phoneUtil.getSupportedRegions())) {
            Map<String, String> code = new LinkedHashMap<>();
            code.put("country", countryName(region));
            code.put("isdcode", String.valueOf(phoneUtil.getCountryCodeForRegion(region)));
            code.put("alpha2", region);
            code.put("alpha3", alpha3(region));
            isd.add(code);
        }
        List<Map<String, String>> std = new ArrayList<>();
        for (String[] row : csv("std_codes.csv")) {
            Map<String, String> code = new LinkedHashMap<>();
            code.put("city", row[0]);
            code.put("stdcode", row[1]);
            std.add(code);
        }
        Map<String, Object> answer = status("success", "");
        answer.put("isd_codes", isd);
        answer.put("std_codes", std);
        return answer;
    }

    /** The number read for the country (lowercase alpha-3): one result when it is valid. */
    Map<String, Object> searchDetail(Map<String, String> form) {
        List<Map<String, String>> result = new ArrayList<>();
        String region = regionByAlpha3.get(form.getOrDefault("country", ""));
        if (region != null) {
            try {
                PhoneNumber number = phoneUtil.parse(form.getOrDefault("mobile", ""), region);
                if (phoneUtil.isValidNumber(number)) {
                    String numberRegion = phoneUtil.getRegionCodeForNumber(number);
                    String place = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(number, Locale.ENGLISH);
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("operator_state", place.isEmpty()
                        ? phoneUtil.getNumberType(number).name().toLowerCase(Locale.ROOT) : place);
                    row.put("operator_name", PhoneNumberToCarrierMapper.getInstance().getNameForNumber(number, Locale.ENGLISH));
                    row.put("country_name", countryName(numberRegion));
                    row.put("alpha2", numberRegion);
                    result.add(row);
                }
            } catch (NumberParseException e) {
                // Not a number: no result.
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        return answer;
    }

    /** Checks the submitted number and e-mail and keeps them. */
    Map<String, Object> numberSubmit(Map<String, String> form) {
        String countryCode = form.getOrDefault("country_code", "").trim();
        String mobile = form.getOrDefault("mobile", "").trim();
        String email = form.getOrDefault("email", "").trim();
        if (!countryCode.matches("\\d{1,3}") || phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode)).equals("ZZ")) {
            return status("error", "Unknown country code");
        }
        if (!mobile.matches("\\d{4,15}")) {
            return status("error", "Invalid mobile number");
        }
        if (!EMAIL.matcher(email).matches()) {
            return status("error", "Invalid e-mail address");
        }
        Map<String, String> submission = new LinkedHashMap<>();
        submission.put("country_code", countryCode);
        submission.put("mobile", mobile);
        submission.put("email", email);
        submissions.add(submission);
        return status("success", "Thank you, +" + countryCode + " " + mobile + " has been submitted");
    }

    /** The ad unit ids of a known package. */
    Map<String, Object> getKeys(Map<String, String> form) throws IOException {
        String packageName = form.getOrDefault("package_name", "");
        String os = form.getOrDefault("os", "");
        for (String[] row : csv("keys.csv")) {
            if (row[0].equals(packageName) && row[1].equals(os)) {
                String[] names = {"package_name", "type", "app_id", "app_open_key", "banner_key",
                    "interstitial_key", "native_key", "reward_key"};
                Map<String, String> keys = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    keys.put(names[i], row[i]);
                }
                Map<String, Object> answer = status("success", "");
                answer.put("key_data", keys);
                return answer;
            }
        }
        return status("error", "Unknown package " + packageName);
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("is_logout", false);
        return answer;
    }

    private static String countryName(String region) {
        return new Locale("", region).getDisplayCountry(Locale.ENGLISH);
    }

    /** The ISO alpha-3 code of a region, or "" for regions that have none (such as XK). */
    private static String alpha3(String region) {
        try {
            return new Locale("", region).getISO3Country();
        } catch (MissingResourceException e) {
            return "";
        }
    }

    /** The rows of a shipped data file, without its comment lines. */
    private static List<String[]> csv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(","));
                }
            }
        }
        return rows;
    }
}
