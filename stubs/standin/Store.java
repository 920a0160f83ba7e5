/*
 * Stand-in for the car-sharing operator's API server (its data side): the in-memory state of one
 * company, its users, objects, bookings, payments and money box, loaded from seed.json, plus the
 * JSON helpers ApiServer uses. Not part of the app.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

    /** The one date format of every JSON date and query date this server writes and reads. */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /** Dates are written and read in this zone (the app converts reservation times to UTC). */
    public static final ZoneOffset DATE_ZONE = ZoneOffset.UTC;
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern(DATE_PATTERN);

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // Shipment type bits of RentData.TypeMask (SimpleShipment.ShipmentTypes).
    public static final int TYPE_RENT = 1;
    public static final int TYPE_RESERVATION = 2;
    public static final int TYPE_SERVICE = 4;

    // ObjSharingType bits.
    public static final int SHARING_CAR = 0x01;

    public static class Account {
        public JsonObject user;          // SelneRiaUserData
        public JsonObject clientUser;    // ClientUserData
        public String login;
        public String password;
        public String resetCode;
        public boolean serviceman;
        public int acceptedTermsVersion;
        public final List<Integer> agreedIds = new ArrayList<>();
        public final List<String> pushTokens = new ArrayList<>();
        public boolean loggedIn;

        public int id() {
            return user.get("UserId").getAsInt();
        }
    }

    public static class Shipment {
        public int userId;
        public JsonObject d;
        public long outstanding;         // grosze still to pay
        public JsonObject bonus;         // the bonus used on this rent
    }

    public JsonObject seed;
    public JsonObject company;
    public final List<Account> accounts = new ArrayList<>();
    public final List<JsonObject> objects = new ArrayList<>();
    public final Map<Integer, JsonObject> inputStates = new HashMap<>();
    public final List<Shipment> shipments = new ArrayList<>();
    public final Map<String, JsonObject> guids = new HashMap<>();
    public final Map<Integer, List<JsonObject>> cards = new HashMap<>();
    public final Map<Integer, List<JsonObject>> invoicePayers = new HashMap<>();
    public final Map<Integer, List<JsonObject>> deposits = new HashMap<>();
    public final Map<String, JsonObject> payLinks = new HashMap<>();
    public final Map<String, Integer> cardForms = new HashMap<>();
    public final Map<String, JsonObject> tokens = new HashMap<>();
    public final List<String> usedCodes = new ArrayList<>();
    public final List<JsonObject> serviceOrders = new ArrayList<>();
    public final List<JsonObject> knownDamages = new ArrayList<>();
    public final Map<String, String> photos = new HashMap<>();
    /** Everything the app only reports: logs, usage, problems, actions, contact requests. */
    public final Map<String, List<Object>> reports = new LinkedHashMap<>();

    private int nextShipmentId = 5001;
    private long nextId = 9001;

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        company = seed.getAsJsonObject("company");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account();
            a.login = u.get("Login").getAsString();
            a.password = u.get("Password").getAsString();
            a.serviceman = u.has("Serviceman") && u.get("Serviceman").getAsBoolean();
            a.user = u.getAsJsonObject("User").deepCopy();
            a.user.addProperty("Email", a.login);
            a.user.addProperty("CompanyId", company.get("CompanyId").getAsInt());
            a.acceptedTermsVersion = u.has("AcceptedTermsOfUseVersion") ? u.get("AcceptedTermsOfUseVersion").getAsInt() : 0;
            if (u.has("AgreedIds")) {
                for (JsonElement id : u.getAsJsonArray("AgreedIds")) {
                    a.agreedIds.add(id.getAsInt());
                }
            }
            a.clientUser = clientUserData(a);
            accounts.add(a);
            cards.put(a.id(), copyList(u.getAsJsonArray("PaymentMethods")));
            invoicePayers.put(a.id(), copyList(u.getAsJsonArray("InvoicePayers")));
            deposits.put(a.id(), copyList(u.getAsJsonArray("Deposits")));
        }
        for (JsonElement e : seed.getAsJsonArray("objects")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonObject state = o.has("InputState") ? o.remove("InputState").getAsJsonObject() : new JsonObject();
            state.addProperty("ObjId", o.get("ObjId").getAsInt());
            inputStates.put(o.get("ObjId").getAsInt(), state);
            if (o.has("LastSampleRec") && o.get("LastSampleRec").isJsonObject() && !o.getAsJsonObject("LastSampleRec").has("ATRec")) {
                // each record carries its car-sharing part (SelneRiaRecord: the inactivity note), which the app reads
                o.getAsJsonObject("LastSampleRec").add("ATRec", new JsonObject());
            }
            objects.add(o);
        }
        serviceOrders.addAll(copyList(seed.getAsJsonArray("serviceOrders")));
        knownDamages.addAll(copyList(seed.getAsJsonArray("knownDamages")));
    }

    // ---- accounts ----

    public Account findAccount(String companyName, String login) {
        if (companyName != null && !companyName.isEmpty() && !isCompany(companyName)) {
            return null;
        }
        for (Account a : accounts) {
            if (a.login.equalsIgnoreCase(login)) {
                return a;
            }
        }
        return null;
    }

    public boolean isCompany(String name) {
        return name != null && name.trim().equalsIgnoreCase(company.get("CompanyName").getAsString());
    }

    public Account accountById(int userId) {
        for (Account a : accounts) {
            if (a.id() == userId) {
                return a;
            }
        }
        return null;
    }

    public Account addAccount(JsonObject user, String password) {
        Account a = new Account();
        a.login = user.get("Email").getAsString();
        a.password = password;
        a.user = user;
        int id = 1;
        for (Account other : accounts) {
            id = Math.max(id, other.id() + 1);
        }
        user.addProperty("UserId", id);
        user.addProperty("CompanyId", company.get("CompanyId").getAsInt());
        user.remove("Password");
        a.clientUser = clientUserData(a);
        accounts.add(a);
        cards.put(id, new ArrayList<JsonObject>());
        invoicePayers.put(id, new ArrayList<JsonObject>());
        deposits.put(id, new ArrayList<JsonObject>());
        return a;
    }

    private JsonObject clientUserData(Account a) {
        JsonObject c = new JsonObject();
        c.addProperty("UserId", a.id());
        c.addProperty("UserString", a.login);
        c.addProperty("UserEmail", a.login);
        c.addProperty("UserName", str(a.user, "Name") + " " + str(a.user, "Surname"));
        c.addProperty("CompanyName", company.get("CompanyName").getAsString());
        c.addProperty("CompanyId", company.get("CompanyId").getAsInt());
        c.addProperty("ServerId", company.get("ServerId").getAsString());
        c.addProperty("AccountActive", true);
        c.addProperty("HasRightsToComboClientMobileLogin", true);
        c.addProperty("HasRightsToViewHistory", true);
        c.addProperty("HasRightsToManageMoneyBox", true);
        c.addProperty("IsSelneRiaServiceman", a.serviceman);
        c.addProperty("IsServiceModuleEnabledForCompany", true);
        c.addProperty("Privilege", 1);
        c.addProperty("MapServerType", 0);
        c.addProperty("MyObjId", 0);
        c.addProperty("AccountLockedReason", 0);
        return c;
    }

    /** The user as SelneRiaUserData, with terms and agreements as this user stands with them. */
    public JsonObject userData(Account a) {
        JsonObject u = a.user.deepCopy();
        u.addProperty("CompanyName", company.get("CompanyName").getAsString());
        JsonObject terms = termsOfUse();
        terms.addProperty("IsAccepted", a.acceptedTermsVersion >= terms.get("Version").getAsInt());
        u.add("TermsOfUseData", terms);
        u.addProperty("AcceptedTermsOfUseVersion", a.acceptedTermsVersion);
        JsonArray list = new JsonArray();
        list.add(agreements(a, null));
        u.add("AgreementsDataList", list);
        if (seed.has("promo")) {
            u.add("PromoData", seed.get("promo").deepCopy());
        }
        return u;
    }

    public JsonObject termsOfUse() {
        return seed.getAsJsonObject("termsOfUse").deepCopy();
    }

    /** The company's agreements, AgreedTo for the given user, limited to the given types if any. */
    public JsonObject agreements(Account a, List<Integer> types) {
        JsonObject src = seed.getAsJsonObject("agreements");
        JsonObject out = new JsonObject();
        out.addProperty("CompanyId", company.get("CompanyId").getAsInt());
        out.addProperty("Version", src.get("Version").getAsInt());
        out.addProperty("Culture", "pl");
        out.addProperty("TimeStamp", format(System.currentTimeMillis()));
        JsonArray list = new JsonArray();
        for (JsonElement e : src.getAsJsonArray("Agreements")) {
            JsonObject ag = e.getAsJsonObject().deepCopy();
            if (types != null && !types.isEmpty() && !types.contains(ag.get("Type").getAsInt())) {
                continue;
            }
            ag.addProperty("AgreedTo", a != null && a.agreedIds.contains(ag.get("Id").getAsInt()));
            ag.addProperty("Changed", false);
            ag.addProperty("Version", src.get("Version").getAsInt());
            list.add(ag);
        }
        out.add("Agreements", list);
        return out;
    }

    // ---- objects ----

    public JsonObject object(int objId) {
        for (JsonObject o : objects) {
            if (o.get("ObjId").getAsInt() == objId) {
                return o;
            }
        }
        return null;
    }

    public JsonObject group(int groupId) {
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("GroupId").getAsInt() == groupId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The price list of the object's group (or the first one). */
    public JsonObject priceList(JsonObject obj) {
        JsonObject lists = seed.getAsJsonObject("priceLists");
        String key = obj != null && obj.has("GroupId") ? obj.get("GroupId").getAsString() : "";
        return lists.has(key) ? lists.getAsJsonObject(key) : lists.getAsJsonObject("default");
    }

    public int objLat(JsonObject o) {
        return o.getAsJsonObject("LastSampleRec").get("Lat").getAsInt();
    }

    public int objLon(JsonObject o) {
        return o.getAsJsonObject("LastSampleRec").get("Lon").getAsInt();
    }

    // ---- shipments ----

    public Shipment newShipment(Account a, JsonObject d) {
        Shipment s = new Shipment();
        s.userId = a.id();
        s.d = d;
        d.addProperty("ShipmentId", nextShipmentId++);
        d.addProperty("CompanyId", company.get("CompanyId").getAsInt());
        shipments.add(s);
        return s;
    }

    public Shipment shipment(Account a, int shipmentId) {
        for (Shipment s : shipments) {
            if (s.d.get("ShipmentId").getAsInt() == shipmentId && (a == null || s.userId == a.id() || a.serviceman)) {
                return s;
            }
        }
        return null;
    }

    /** The id the app sent, read first as a shipment of the user, then as an object id. */
    public int objIdOf(Account a, int id) {
        Shipment s = shipment(a, id);
        if (s != null) {
            return s.d.get("ObjId").getAsInt();
        }
        return id;
    }

    public long newId() {
        return nextId++;
    }

    public void report(String kind, Object what) {
        List<Object> list = reports.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            reports.put(kind, list);
        }
        list.add(what);
    }

    // ---- JSON and date helpers ----

    public static String format(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), DATE_ZONE).format(DATE_FORMAT);
    }

    /** Reads DATE_PATTERN; also takes fractions, an offset, a space for the 'T' or a bare date. */
    public static long parse(String text) {
        if (text == null || text.isEmpty() || "null".equals(text)) {
            return 0;
        }
        String t = text.trim().replace(' ', 'T');
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (Exception ignored) {
            // no offset
        }
        try {
            return LocalDateTime.parse(t).toInstant(DATE_ZONE).toEpochMilli();
        } catch (Exception ignored) {
            // not a date-time
        }
        try {
            return LocalDate.parse(t.length() > 10 ? t.substring(0, 10) : t).atStartOfDay().toInstant(DATE_ZONE).toEpochMilli();
        } catch (Exception e) {
            throw new ApiServer.ApiError(-1, "Bad date: " + text);
        }
    }

    public static long date(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return 0;
        }
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return e.getAsLong();
        }
        return parse(e.getAsString());
    }

    public static void putDate(JsonObject o, String key, long millis) {
        if (millis == 0) {
            o.add(key, JsonNull.INSTANCE);
        } else {
            o.addProperty(key, format(millis));
        }
    }

    public static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static int num(JsonObject o, String key, int def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    public static double dbl(JsonObject o, String key, double def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : def;
    }

    public static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
        }
        return o;
    }

    public static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    public static List<JsonObject> copyList(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    public static JsonPrimitive text(String s) {
        return new JsonPrimitive(s);
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** A solid-colour PNG, Base64-encoded; colour as "#rrggbb". */
    public static String pngBase64(String colour, int width, int height) {
        return Base64.getEncoder().encodeToString(png(colour, width, height));
    }

    public static byte[] png(String colour, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Distance in metres between two points given in microdegrees. */
    public static double distance(int lat1, int lon1, int lat2, int lon2) {
        double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / 1e6);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }

    /** Ray casting over a polygon of [lat, lon] microdegree pairs. */
    public static boolean inside(JsonArray polygon, int lat, int lon) {
        boolean in = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            JsonArray a = polygon.get(i).getAsJsonArray(), b = polygon.get(j).getAsJsonArray();
            double ay = a.get(0).getAsDouble(), ax = a.get(1).getAsDouble();
            double by = b.get(0).getAsDouble(), bx = b.get(1).getAsDouble();
            if ((ay > lat) != (by > lat) && lon < (bx - ax) * (lat - ay) / (by - ay) + ax) {
                in = !in;
            }
        }
        return in;
    }

    /** The polygon as a KML document. */
    public static String kml(String name, JsonArray polygon) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + placemark(name, polygon) + "</Document></kml>";
    }

    /** One KML document holding a placemark for each zone (Name, Polygon), with the data the location picker reads. */
    public static String kml(JsonArray zones) {
        StringBuilder placemarks = new StringBuilder();
        for (JsonElement e : zones) {
            JsonObject z = e.getAsJsonObject();
            JsonArray polygon = z.getAsJsonArray("Polygon");
            // centre of the zone's bounds; range: from there to its farthest corner, in metres; cost: its stop cost in PLN
            int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
            for (JsonElement p : polygon) {
                int lat = p.getAsJsonArray().get(0).getAsInt(), lon = p.getAsJsonArray().get(1).getAsInt();
                minLat = Math.min(minLat, lat);
                maxLat = Math.max(maxLat, lat);
                minLon = Math.min(minLon, lon);
                maxLon = Math.max(maxLon, lon);
            }
            int lat = (minLat + maxLat) / 2, lon = (minLon + maxLon) / 2;
            String data = "<ExtendedData><Data name=\"id\"><value>" + z.get("PointId").getAsInt() + "</value></Data>"
                    + "<Data name=\"cost\"><value>" + (z.has("StopCost") ? z.get("StopCost").getAsLong() / 100.0 : 0) + "</value></Data>"
                    + "<Data name=\"range\"><value>" + Math.round(distance(lat, lon, maxLat, maxLon)) + "</value></Data>"
                    + "<Data name=\"centerGps\"><value>" + lon / 1e6 + "," + lat / 1e6 + "</value></Data></ExtendedData>";
            placemarks.append(placemark(z.get("Name").getAsString(), polygon).replace("<Polygon>", data + "<Polygon>"));
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + placemarks + "</Document></kml>";
    }

    private static String placemark(String name, JsonArray polygon) {
        StringBuilder coords = new StringBuilder();
        for (JsonElement p : polygon) {
            JsonArray ll = p.getAsJsonArray();
            coords.append(ll.get(1).getAsInt() / 1e6).append(',').append(ll.get(0).getAsInt() / 1e6).append(",0 ");
        }
        JsonArray first = polygon.get(0).getAsJsonArray();
        coords.append(first.get(1).getAsInt() / 1e6).append(',').append(first.get(0).getAsInt() / 1e6).append(",0");
        return "<Placemark><name>" + name + "</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
                + coords + "</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>";
    }
}
