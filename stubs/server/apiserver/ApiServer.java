// A small working replacement for the app's back end (api.php, its uploads/ and images/ files), run from stubs/server/data.json.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final String DATA_FILE = "stubs/server/data.json";
    private static final String NOT_ACTIVE = "Your account is not active";
    private static final String[] ID_PARAMS = {"album_id", "artist_id", "cat_id", "playlist_id", "mp3_id", "song_id"};
    private static final String[] PROFILE = {"first_name", "last_name", "phone", "email", "STF_code", "address_line1",
            "address_line2", "city", "state", "country", "pincode"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();
    private final List<JsonObject> donations = new ArrayList<>();
    private final List<JsonObject> prayerRequests = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();

    private ApiServer(int port) throws IOException {
        // Data is read once from data.json. Later changes to users, favourites, payments,
        // donations, prayer requests and uploaded pictures live only in this object's fields and
        // are never written back, so a restart starts again from the file.
        data = new JsonParser().parse(new InputStreamReader(Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            // Passwords in data.json are plain text and are hashed here, so every login compares
            // SHA-256 hex, the same form that signup and password changes store.
            user.addProperty("password", hash(s(user, "password")));
            users.add(user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            ApiServer apiServer = new ApiServer(port);
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(apiServer.baseUrl());
    }

    // The one dispatcher: api.php answers JSON, uploads/songs and uploads/videos silent MP3, any other uploads/ or images/ path a PNG.
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : baseUrl();
            if (path.equals("api.php")) {
                Map<String, String> p = params(ex);
                JsonObject answer;
                synchronized (this) {
                    answer = api(p, base);
                }
                send(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if ((path.startsWith("uploads/songs/") || path.startsWith("uploads/videos/")) && path.endsWith(".mp3")) {
                JsonObject song = find(data.getAsJsonArray("songs"), "id", path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
                if (song == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    // The audio is made up: silence lasting the song's mp3_duration, served in
                    // place of the back end's stored file for the same path. An id missing from
                    // data.json gets 404.
                    send(ex, "audio/mpeg", silentMp3(seconds(s(song, "mp3_duration"))));
                }
            } else if (path.startsWith("uploads/") || path.startsWith("images/")) {
                byte[] image = image(path);
                // Placeholders are PNGs, so an uploaded profile picture is labelled image/jpeg
                // unless its first byte matches the one tested here.
                send(ex, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject api(Map<String, String> p, String base) {
        String call = p.get("apicall");
        for (int i = 0; call == null && i < ID_PARAMS.length; i++) {
            if (p.containsKey(ID_PARAMS[i])) call = ID_PARAMS[i];
        }
        if (call == null) call = "";
        JsonObject user = find(users, "id", p.get("user_id"));
        String status = user == null ? "inactive" : s(user, "status");
        boolean active = status.equals("active");
        JsonObject r;
        switch (call) {
            case "signup":
                return signup(p);
            case "login":
            case "social_login":
                return login(p, call.equals("social_login"));
            case "forgot_password":
                return forgotPassword(p);
            case "change_password":
                return changePassword(p);
            case "edit_profile":
                r = answer(active, status, active ? "Profile loaded" : NOT_ACTIVE);
                r.add("data", active ? profile(user) : new JsonObject());
                return r;
            case "update_profile":
                return active ? updateProfile(user, p) : answer(false, status, NOT_ACTIVE);
            case "profile_picture":
                return active ? profilePicture(user, p) : answer(false, status, NOT_ACTIVE);
            case "home_events":
                r = list(active, status, homeBanners());
                r.addProperty("no_events_image", s(settings(), "no_events_image"));
                return r;
            case "home_image":
                r = answer(active, status, active ? "" : NOT_ACTIVE);
                r.addProperty("image", s(settings(), "home_image"));
                return r;
            case "latest_albums":
                return list(active, status, latest(data.getAsJsonArray("albums"), 5));
            case "latest":
                return list(active, status, rows(latest(songs("song_type", "audio"), 10), user, base));
            case "cat_list":
                return list(active, status, data.getAsJsonArray("categories"));
            case "artist_list":
                return list(active, status, data.getAsJsonArray("artists"));
            case "album_list":
                return list(active, status, albumList(user));
            case "album_id":
            case "artist_id":
            case "cat_id":
                return list(active, status, rows(audio(songs(call, p.get(call))), user, base));
            case "playlist":
                return optionalList(active, status, playlists(), "No playlists found");
            case "playlist_id":
                return list(active, status, rows(playlistSongs(p.get(call)), user, base));
            case "video_songs":
                return optionalList(active, status, rows(songs("song_type", "video"), user, base), "No video songs found");
            case "list_events":
                return list(active, status, data.getAsJsonArray("events"));
            case "list_ars_events":
                return list(active, status, data.getAsJsonArray("ars_events"));
            case "favourite_song":
                return active ? toggleFavourite(user, p.get("song_id")) : favouriteAnswer(false, status, NOT_ACTIVE, false);
            case "user_favourites":
                return active ? userFavourites(user, base) : answer(false, status, NOT_ACTIVE);
            case "user_payments":
                return optionalList(active, status, userPayments(user), "No payments found");
            case "save_payment":
                return active ? savePayment(user, p) : answer(false, status, NOT_ACTIVE);
            case "ministry_payment":
                return active ? record(donations, p, "Thank you for supporting the ministry") : answer(false, status, NOT_ACTIVE);
            case "save_prayer_request":
                if (!active) return answer(false, status, NOT_ACTIVE);
                if (p.getOrDefault("prayer_request", "").trim().isEmpty()) return answer(false, status, "Please enter your prayer request");
                return record(prayerRequests, p, "Your prayer request has been received");
            case "song_id":
                return albumOfSong(active, status, p.get(call));
            case "mp3_id":
                return songDetail(p, base);
            case "":
                r = answer(true, "active", "");
                for (Map.Entry<String, JsonElement> e : settings().getAsJsonObject("about").entrySet()) r.add(e.getKey(), e.getValue());
                return r;
            default:
                return answer(false, "active", "Unknown request");
        }
    }

    // Account

    private JsonObject signup(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) return answer(false, "active", "Email and password are required");
        if (userByEmail(email) != null) return answer(false, "active", "Email already registered");
        JsonObject user = newUser(p.getOrDefault("first_name", ""), p.getOrDefault("last_name", ""), email, p, "email");
        user.addProperty("phone", p.getOrDefault("phone", ""));
        user.addProperty("password", hash(p.get("password")));
        return answer(true, "active", "Registration successful. Please login.");
    }

    private JsonObject login(Map<String, String> p, boolean social) {
        String email = p.getOrDefault("email", "").trim();
        JsonObject user = userByEmail(email);
        if (social) {
            if (email.isEmpty()) return answer(false, "active", "Email is required");
            if (user == null) {
                String[] name = p.getOrDefault("name", "").trim().split(" ", 2);
                // An email not yet known gets a new account with an empty password, so that
                // account can only sign in socially. The name splits at its first space, so "Ann
                // Lee Ray" gives first name "Ann" and last name "Lee Ray".
                user = newUser(name[0], name.length > 1 ? name[1] : "", email, p, "social");
            }
        } else if (user == null || s(user, "password").isEmpty() || !hash(p.getOrDefault("password", "")).equals(s(user, "password"))) {
            return answer(false, "active", "Wrong email or password");
        }
        if (!s(user, "status").equals("active")) return answer(false, s(user, "status"), NOT_ACTIVE);
        String imei = p.getOrDefault("imei_number", "");
        if (!imei.isEmpty() && !s(user, "imei_number").isEmpty() && !imei.equals(s(user, "imei_number"))) {
            JsonObject r = answer(false, "active", "This account is registered on another device");
            r.addProperty("imei_error", true);
            return r;
        }
        if (!imei.isEmpty()) user.addProperty("imei_number", imei);
        if (p.containsKey("device_id")) user.addProperty("device_id", p.get("device_id"));
        JsonObject r = answer(true, "active", "Login successful");
        r.add("data", pick(user, "id", "username", "first_name", "last_name", "email", "phone"));
        return r;
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        JsonObject user = userByEmail(p.getOrDefault("email", "").trim());
        if (user == null) return answer(false, "active", "Email not registered");
        if (!s(user, "status").equals("active")) return answer(false, s(user, "status"), NOT_ACTIVE);
        // The new six-digit password goes back to the app in the message itself; for example, a
        // draw of 42 is formatted as "000042".
        String password = String.format("%06d", random.nextInt(1000000));
        user.addProperty("password", hash(password));
        return answer(true, "active", "Your new password is " + password);
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject user = userByEmail(p.getOrDefault("email", "").trim());
        if (user == null) return answer(false, "active", "Email not registered");
        if (!s(user, "status").equals("active")) return answer(false, s(user, "status"), NOT_ACTIVE);
        if (!hash(p.getOrDefault("current_password", "")).equals(s(user, "password"))) return answer(false, "active", "Current password is wrong");
        if (p.getOrDefault("new_password", "").isEmpty()) return answer(false, "active", "Please enter a new password");
        user.addProperty("password", hash(p.get("new_password")));
        return answer(true, "active", "Password changed. Please login again.");
    }

    private JsonObject newUser(String firstName, String lastName, String email, Map<String, String> p, String registerThrough) {
        JsonObject user = new JsonObject();
        int id = 0;
        for (JsonObject u : users) id = Math.max(id, Integer.parseInt(s(u, "id")));
        user.addProperty("id", String.valueOf(id + 1));
        user.addProperty("username", (firstName + " " + lastName).trim());
        for (String key : PROFILE) user.addProperty(key, "");
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("email", email);
        user.addProperty("image", "");
        user.addProperty("password", "");
        user.addProperty("status", "active");
        user.addProperty("register_through", registerThrough);
        user.addProperty("device_id", p.getOrDefault("device_id", ""));
        user.addProperty("imei_number", p.getOrDefault("imei_number", ""));
        user.addProperty("created_at", now());
        users.add(user);
        return user;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject profile = pick(user, PROFILE);
        profile.addProperty("id", s(user, "id"));
        profile.addProperty("username", s(user, "username"));
        profile.addProperty("image", s(user, "image"));
        return profile;
    }

    private JsonObject updateProfile(JsonObject user, Map<String, String> p) {
        JsonObject owner = userByEmail(p.getOrDefault("email", ""));
        if (owner != null && owner != user) return answer(false, "active", "Email already registered");
        for (String key : PROFILE) {
            if (p.containsKey(key)) user.addProperty(key, p.get(key));
        }
        user.addProperty("username", (s(user, "first_name") + " " + s(user, "last_name")).trim());
        return answer(true, "active", "Profile updated");
    }

    private JsonObject profilePicture(JsonObject user, Map<String, String> p) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return answer(false, "active", "No image received");
        String name = s(user, "id") + "_" + System.currentTimeMillis() + ".jpg";
        files.put("uploads/users/" + name, image);
        // The picture is kept in memory under uploads/users/<id>_<millis>.jpg and served from
        // there by image(). The name ends in .jpg whatever format the decoded bytes are.
        user.addProperty("image", name);
        return answer(true, "active", "Profile picture updated");
    }

    // Catalogue

    private JsonArray homeBanners() {
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject banner = new JsonObject();
            banner.addProperty("id", s(e.getAsJsonObject(), "id"));
            banner.addProperty("image", s(e.getAsJsonObject(), "event_image"));
            banner.addProperty("type", "event");
            banners.add(banner);
        }
        banners.addAll(data.getAsJsonArray("banners"));
        if (banners.size() == 0) {
            JsonObject banner = new JsonObject();
            banner.addProperty("id", "0");
            banner.addProperty("image", s(settings(), "no_events_image"));
            banner.addProperty("type", "event");
            banners.add(banner);
        }
        return banners;
    }

    private JsonArray albumList(JsonObject user) {
        JsonArray albums = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject().deepCopy();
            album.addProperty("is_purchased", purchased(user, s(album, "aid")));
            albums.add(album);
        }
        return albums;
    }

    private JsonArray playlists() {
        JsonArray playlists = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("playlists")) playlists.add(pick(e.getAsJsonObject(), "pid", "playlist_name", "playlist_image"));
        return playlists;
    }

    private JsonArray playlistSongs(String pid) {
        JsonArray songs = new JsonArray();
        JsonObject playlist = find(data.getAsJsonArray("playlists"), "pid", pid);
        if (playlist != null) {
            for (JsonElement id : playlist.getAsJsonArray("songs")) {
                JsonObject song = find(data.getAsJsonArray("songs"), "id", id.getAsString());
                if (song != null) songs.add(song);
            }
        }
        return songs;
    }

    private JsonObject albumOfSong(boolean active, String status, String songId) {
        JsonObject song = find(data.getAsJsonArray("songs"), "id", songId);
        JsonObject album = song == null ? null : find(data.getAsJsonArray("albums"), "aid", s(song, "album_id"));
        JsonObject r = answer(active && album != null, status, !active ? NOT_ACTIVE : album == null ? "Album not found" : "");
        JsonObject d = new JsonObject();
        if (album != null) {
            d.addProperty("album_id", s(album, "aid"));
            d.addProperty("price", s(album, "price"));
            d.addProperty("album_name", s(album, "album_name"));
            d.addProperty("currency", s(album, "currency"));
        }
        r.add("data", d);
        return r;
    }

    private JsonObject songDetail(Map<String, String> p, String base) {
        JsonObject song = find(data.getAsJsonArray("songs"), "id", p.get("mp3_id"));
        JsonObject r = answer(song != null, "active", song == null ? "Song not found" : "");
        JsonArray one = new JsonArray();
        if (song != null) one.add(song);
        r.add("ONLINE_MP3", rows(one, find(users, "imei_number", p.get("device_id")), base));
        return r;
    }

    // Song rows: the stored song plus what is computed for the user (the Song row and Track shapes in one).
    private JsonArray rows(JsonArray songs, JsonObject user, String base) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : songs) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonObject album = find(data.getAsJsonArray("albums"), "aid", s(row, "album_id"));
            JsonObject artist = find(data.getAsJsonArray("artists"), "id", s(row, "artist_id"));
            JsonObject category = find(data.getAsJsonArray("categories"), "cid", s(row, "cat_id"));
            row.addProperty("mp3_artist", artist == null ? "" : s(artist, "artist_name"));
            row.addProperty("category_name", category == null ? "" : s(category, "category_name"));
            row.addProperty("album_name", album == null ? "" : s(album, "album_name"));
            row.addProperty("album_type", album == null ? "free" : s(album, "album_type"));
            row.addProperty("mp3_url", base + (s(row, "song_type").equals("video") ? "uploads/videos/" : "uploads/songs/") + s(row, "id") + ".mp3");
            row.addProperty("is_paid", album == null || !s(album, "album_type").equals("paid") || purchased(user, s(album, "aid")));
            row.addProperty("is_favourite", user != null && favouritesOf(user).contains(s(row, "id")));
            rows.add(row);
        }
        return rows;
    }

    // Favourites and payments

    private JsonObject toggleFavourite(JsonObject user, String songId) {
        if (find(data.getAsJsonArray("songs"), "id", songId) == null) return favouriteAnswer(false, "active", "Song not found", false);
        Set<String> set = favouritesOf(user);
        boolean added = set.add(songId);
        if (!added) set.remove(songId);
        return favouriteAnswer(true, "active", added ? "Added to favourites" : "Removed from favourites", added);
    }

    private JsonObject favouriteAnswer(boolean success, String status, String message, boolean favourite) {
        JsonObject r = answer(success, status, message);
        r.addProperty("is_favourite", favourite);
        return r;
    }

    private JsonObject userFavourites(JsonObject user, String base) {
        JsonArray audio = new JsonArray();
        JsonArray video = new JsonArray();
        for (String id : favouritesOf(user)) {
            JsonObject song = find(data.getAsJsonArray("songs"), "id", id);
            (s(song, "song_type").equals("video") ? video : audio).add(song);
        }
        JsonObject r = answer(true, "active", audio.size() + video.size() == 0 ? "No favourites yet" : "");
        if (audio.size() + video.size() > 0) {
            JsonObject d = new JsonObject();
            d.add("audio", rows(audio, user, base));
            d.add("video", rows(video, user, base));
            r.add("data", d);
        }
        return r;
    }

    private Set<String> favouritesOf(JsonObject user) {
        return favourites.computeIfAbsent(s(user, "id"), k -> new LinkedHashSet<>());
    }

    private JsonObject savePayment(JsonObject user, Map<String, String> p) {
        JsonObject album = find(data.getAsJsonArray("albums"), "aid", p.get("album_id"));
        if (album == null) return answer(false, "active", "Album not found");
        // A payment is stored as the app reports it. A transaction_id seen before answers success
        // without a second record, and a missing status counts as success, which makes purchased()
        // unlock the album.
        if (find(payments, "transaction_id", p.get("transaction_id")) != null) return answer(true, "active", "Payment already saved");
        JsonObject payment = new JsonObject();
        payment.addProperty("user_id", s(user, "id"));
        payment.addProperty("album_id", s(album, "aid"));
        payment.addProperty("paid_amount", p.getOrDefault("paid_amount", s(album, "price")));
        payment.addProperty("currency", s(album, "currency"));
        payment.addProperty("transaction_id", p.getOrDefault("transaction_id", ""));
        payment.addProperty("status", p.getOrDefault("status", "success"));
        payment.addProperty("created_at", now());
        payments.add(payment);
        return answer(true, "active", "Payment saved. " + s(album, "album_name") + " is now yours.");
    }

    private boolean purchased(JsonObject user, String albumId) {
        for (JsonObject payment : payments) {
            if (user != null && s(payment, "user_id").equals(s(user, "id")) && s(payment, "album_id").equals(albumId)
                    && s(payment, "status").equals("success")) return true;
        }
        return false;
    }

    private JsonArray userPayments(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject payment : payments) {
            if (user == null || !s(payment, "user_id").equals(s(user, "id"))) continue;
            JsonObject album = find(data.getAsJsonArray("albums"), "aid", s(payment, "album_id"));
            JsonObject row = pick(payment, "album_id", "paid_amount", "currency", "transaction_id");
            row.addProperty("album_name", s(album, "album_name"));
            row.addProperty("album_image", s(album, "album_image"));
            list.add(row);
        }
        return list;
    }

    private JsonObject record(List<JsonObject> list, Map<String, String> p, String message) {
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) entry.addProperty(e.getKey(), e.getValue());
        entry.remove("apicall");
        entry.addProperty("created_at", now());
        list.add(entry);
        return answer(true, "active", message);
    }

    // Small helpers

    private static JsonObject answer(boolean success, String status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success ? "true" : "false");
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    // A list answer; data is always sent, as the list screens read it before their checks.
    private static JsonObject list(boolean active, String status, JsonArray items) {
        JsonObject r = answer(active, status, active ? "" : NOT_ACTIVE);
        r.add("data", active ? items : new JsonArray());
        return r;
    }

    // A list answer whose data is left out when empty, as those screens then show their no-data text.
    private static JsonObject optionalList(boolean active, String status, JsonArray items, String emptyMessage) {
        JsonObject r = answer(active, status, !active ? NOT_ACTIVE : items.size() == 0 ? emptyMessage : "");
        if (active && items.size() > 0) r.add("data", items);
        return r;
    }

    private JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    private JsonArray songs(String key, String value) {
        JsonArray songs = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("songs")) {
            if (s(e.getAsJsonObject(), key).equals(value)) songs.add(e);
        }
        return songs;
    }

    private JsonArray audio(JsonArray songs) {
        JsonArray audio = new JsonArray();
        for (JsonElement e : songs) {
            if (s(e.getAsJsonObject(), "song_type").equals("audio")) audio.add(e);
        }
        return audio;
    }

    private static JsonArray latest(JsonArray items, int count) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : items) list.add(e);
        list.sort((a, b) -> s(b.getAsJsonObject(), "created_at").compareTo(s(a.getAsJsonObject(), "created_at")));
        JsonArray latest = new JsonArray();
        for (int i = 0; i < Math.min(count, list.size()); i++) latest.add(list.get(i));
        return latest;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users) {
            if (!email.isEmpty() && s(user, "email").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, String key, String value) {
        for (JsonElement e : items) {
            if (value != null && !value.isEmpty() && s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) to.addProperty(key, s(from, key));
        return to;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Query parameters merged with the fields of a JSON body.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        return p;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // Files

    private static int seconds(String duration) {
        int total = 0;
        for (String part : duration.split(":")) total = total * 60 + Integer.parseInt(part.trim());
        return total;
    }

    // Silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 417-byte frames of 1152 samples each (about 26 ms).
    private static byte[] silentMp3(int seconds) {
        // For example, 185 seconds gives ceil(185 × 44100 / 1152) = 7083 frames, or 2,953,611
        // bytes. Only each frame's four header bytes are set, and the rest stay zero.
        int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
            mp3[i * 417 + 3] = (byte) 0x64;
        }
        return mp3;
    }

    // An uploaded file, or a placeholder PNG of one colour chosen by its path.
    private synchronized byte[] image(String path) throws IOException {
        byte[] image = files.get(path);
        if (image == null) {
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // An image path with no uploaded file never gets 404. It gets a 200×200 PNG of one hue
            // taken from the path's hash, cached in files so the same path keeps the same colour.
            g.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65535f, 0.5f, 0.8f));
            g.fillRect(0, 0, 200, 200);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            image = out.toByteArray();
            files.put(path, image);
        }
        return image;
    }

    // Sends a 200 answer, or 206 for a byte range (players seek with Range).
    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        int code = 200, from = 0, to = body.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? Math.max(0, body.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            if (!r[0].isEmpty() && !r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int length = to - from + 1;
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || length == 0 ? -1 : length);
        if (!head) ex.getResponseBody().write(body, from, length);
    }
}
