// Stand-in: the GalriLix backend (REST API, OAuth, SMS gateway), the Layer chat platform API and the
// Pusher service, on loopback. Not the real service: a small working server with its own state.
package standin.server;

/*
 * App API: exactly the paths of ServerAPIFactory (/oauth/v2/token, /api/v1.0/..., /api/v2.0/...).
 * Layer platform ({app} is any app id): POST /layer/nonces, POST /layer/sessions?identity_token,
 *   GET /apps/{app}/users/{user}/conversations, POST /apps/{app}/conversations?participants (409
 *   with the existing one for the same participants), GET /apps/{app}/conversations/{id}[/messages],
 *   POST /apps/{app}/conversations/{id}/messages?sender&text, DELETE /apps/{app}/messages/{id}.
 * Pusher: websocket on port + 1; events on channel "user_<ownerId>".
 *
 * Stand-in-only endpoints (what a pharmacist or advisor does from their own app; no auth):
 *   GET    /stub/code?mobile=M                       last code made for M
 *   POST   /stub/tokens/expire?user_id=U             expire U's access tokens now
 *   GET    /stub/devices?user_id=U                   U's push devices
 *   GET    /stub/pusher?channel=C                    sockets subscribed to C
 *   GET    /stub/prescriptions/{id}                  prescription + owner_id, image_width/height/type
 *   POST   /stub/prescriptions/{id}/status?status_text&status&state&status_notice&no_items_notice
 *          &no_pharmacies_notice                     set fields (empty clears)   -> prescription_updated
 *   POST   /stub/prescriptions/{id}/items?medicine_id&quantity&unit&note&best_unit_price[&name]
 *                                                    add an item                 -> prescription_updated
 *   DELETE /stub/prescriptions/{id}/items            remove all items            -> prescription_updated
 *   POST   /stub/prescriptions/{id}/advisor?user_id  set the advisor             -> prescription_updated
 *   POST   /stub/prescriptions/{id}/quotes?pharmacy_id&pharmacist_id[&price]    -> new_quote
 *   POST   /stub/quotes/{id}[?price]                 change the price (none = waiting) -> quote_updated
 *   DELETE /stub/quotes/{id}                         remove the quote            -> quote_removed
 *   GET    /stub/images/{name}.png                   generated solid-colour picture
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server. All state lives in memory; every request is handled under one lock.
 */
public class StandInServer {
    private static final String EXPIRED = "The access token provided has expired.";
    private static final long REFRESH_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final long mTokenLifetimeMs;
    private ServerSocket mHttp;
    private PusherServer mPusher;
    private ExecutorService mExecutor;
    private String mUrl;
    private int mPort;

    private final Map<String, UserRec> mUsers = new LinkedHashMap<>();
    private int mNextUserId = 10;
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mLastCodes = new HashMap<>();
    private final Map<String, TokenRec> mAccessTokens = new HashMap<>();
    private final Map<String, TokenRec> mRefreshTokens = new HashMap<>();
    private final Set<String> mWsseNonces = new HashSet<>();
    private final List<DeviceRec> mDevices = new ArrayList<>();
    private int mNextDeviceId = 1;
    private final Map<String, PrescriptionRec> mPrescriptions = new LinkedHashMap<>();
    private int mNextPrescriptionId = 1;
    private int mNextItemId = 1;
    private int mNextQuoteId = 1;
    private final List<ActivityRec> mActivities = new ArrayList<>();
    private int mNextActivityId = 1;
    private final Map<String, JsonObject> mMedicines = new LinkedHashMap<>();
    private final Map<String, JsonObject> mPharmacies = new LinkedHashMap<>();
    private final Set<String> mLayerNonces = new HashSet<>();
    private final Map<String, String[]> mIdentityTokens = new HashMap<>();
    private final Map<String, ConversationRec> mConversations = new LinkedHashMap<>();
    private final Map<String, MessageRec> mMessages = new LinkedHashMap<>();

    private StandInServer(long tokenLifetimeSeconds) {
        mTokenLifetimeMs = tokenLifetimeSeconds * 1000;
    }

    /**
     * Starts the server on loopback.
     *
     * @param httpPort             HTTP port, 0 for any free one; the Pusher websocket gets port + 1
     * @param tokenLifetimeSeconds lifetime of the access tokens issued
     */
    public static StandInServer start(int httpPort, long tokenLifetimeSeconds) {
        StandInServer server = new StandInServer(tokenLifetimeSeconds);
        try {
            server.loadData();
            int port = httpPort == 0 ? freePortPair() : httpPort;
            server.startOn(port);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in server could not start", e);
        }
        return server;
    }

    public int getPort() {
        return mPort;
    }

    /** @return http://127.0.0.1:PORT */
    public String getUrl() {
        return mUrl;
    }

    /** @return the last code made for that phone number, or null */
    public synchronized String getCode(String mobile) {
        return mLastCodes.get(mobile);
    }

    public void stop() {
        try {
            mHttp.close();
        } catch (IOException e) {
            // stopping anyway
        }
        mExecutor.shutdownNow();
        try {
            mPusher.stop();
        } catch (IOException | InterruptedException e) {
            // stopping anyway
        }
    }

    /** args[0] port (8480), args[1] access token lifetime in seconds (3600). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        long lifetime = args.length > 1 ? Long.parseLong(args[1]) : 3600;
        StandInServer server = start(port, lifetime);
        System.out.println("Stand-in server at " + server.getUrl() + " (Pusher websocket on port "
                + (server.getPort() + 1) + "); run the app with -Dgalrilix.server.url=" + server.getUrl());
        try {
            // serve until the process is stopped
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void startOn(int port) throws IOException {
        mPort = port;
        mUrl = "http://127.0.0.1:" + port;
        mPusher = new PusherServer("127.0.0.1", port + 1);
        mPusher.start();
        // A plain HTTP/1.1 loop rather than com.sun.net.httpserver: the app sends raw UTF-8 in
        // query strings (UpdatePatientInfoMethod), which a real server takes and the JDK server refuses.
        mHttp = new ServerSocket();
        mHttp.bind(new InetSocketAddress("127.0.0.1", port));
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        mExecutor.execute(() -> {
            while (!mHttp.isClosed()) {
                try {
                    Socket socket = mHttp.accept();
                    mExecutor.execute(() -> handle(socket));
                } catch (IOException | RuntimeException e) {
                    // closed, or shut down
                }
            }
        });
        // The websocket server binds on its own thread: wait until it accepts.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port + 1)) {
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private static int freePortPair() throws IOException {
        for (int i = 0; i < 50; i++) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            if (port < 65535) {
                try (ServerSocket s1 = new ServerSocket(port); ServerSocket s2 = new ServerSocket(port + 1)) {
                    return port;
                } catch (IOException e) {
                    // taken, try another
                }
            }
        }
        throw new IOException("No free port pair");
    }

    // ---------------------------------------------------------------- data file

    private void loadData() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile().toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            UserRec user = new UserRec(u.get("id").getAsString(), u.get("type").getAsString());
            user.name = str(u, "name");
            user.email = str(u, "email");
            user.mobile = str(u, "mobile");
            mUsers.put(user.id, user);
        }
        for (JsonElement e : data.getAsJsonArray("medicines")) {
            mMedicines.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("pharmacies")) {
            mPharmacies.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    /** stubs/server/data.json from the working dir, or found upwards from this class's location. */
    private static File dataFile() throws IOException {
        File file = new File("stubs/server/data.json");
        if (file.isFile()) {
            return file;
        }
        try {
            File dir = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                file = new File(dir, "stubs/server/data.json");
                if (file.isFile()) {
                    return file;
                }
            }
        } catch (Exception e) {
            // fall through
        }
        throw new IOException("stubs/server/data.json not found");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            Request request = new Request(new BufferedInputStream(s.getInputStream()));
            Response response = respond(request);
            OutputStream out = s.getOutputStream();
            // Every response closes the connection, so each request needs a new TCP connection,
            // while an HTTP/1.1 server normally keeps a connection open for further requests
            // unless told otherwise.
            out.write(("HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                    + "Content-Type: " + response.contentType + "\r\n"
                    + "Content-Length: " + (response.status == 204 ? 0 : response.body.length) + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (response.status != 204) {
                out.write(response.body);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return "Internal Server Error";
        }
    }

    private Response respond(Request request) {
        Response response;
        try {
            synchronized (this) {
                response = route(request);
            }
        } catch (HttpError e) {
            JsonObject body = new JsonObject();
            body.addProperty("error", e.error);
            body.addProperty("error_description", e.getMessage());
            response = new Response(e.status, body);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject body = new JsonObject();
            body.addProperty("error", "server_error");
            body.addProperty("error_description", String.valueOf(e));
            response = new Response(500, body);
        }
        return response;
    }

    private Response route(Request r) throws IOException {
        String p = r.path;
        Matcher m;
        // As OAuth asks (RFC 6749 2.3.1, 3.2), secrets are taken from the form body, not the URL
        if (Pattern.compile("(^|&)(password|current_password|client_secret|refresh_token)=").matcher(r.query).find()) {
            throw new HttpError(400, "invalid_request", "Credentials belong in the request body");
        }
        if (p.equals("/oauth/v2/token")) {
            return token(r);
        } else if (p.equals("/api/v1.0/patient/request-access")) {
            return requestAccess(r);
        } else if (p.equals("/api/v1.0/patient/login") || p.equals("/api/v1.0/user/info")) {
            return ok(auth(r).json());
        } else if (p.equals("/api/v1.0/patient/create")) {
            return signUp(r);
        } else if (p.equals("/api/v1.0/patient/update")) {
            return updatePatient(r);
        } else if (p.equals("/api/v1.0/user/change-password")) {
            return changePassword(r);
        } else if ((m = match("/api/v1\\.0/multi_users/([^/]*)", p)) != null) {
            auth(r);
            JsonArray users = new JsonArray();
            for (String id : m.group(1).split(",")) {
                if (mUsers.containsKey(id.trim())) {
                    users.add(mUsers.get(id.trim()).json());
                }
            }
            return ok(users);
        } else if (p.equals("/api/v1.0/device/create")) {
            return createDevice(r);
        } else if (p.equals("/api/v1.0/device/delete")) {
            return deleteDevice(r);
        } else if (p.equals("/api/v1.0/user/activities")) {
            return activities(r);
        } else if ((m = match("/api/v1\\.0/medicines/([^/]+)", p)) != null) {
            auth(r);
            return ok(medicineJson(m.group(1), true));
        } else if (p.equals("/api/v1.0/prescription/create")) {
            return createPrescription(r);
        } else if (p.equals("/api/v1.0/prescription/update")) {
            UserRec user = auth(r);
            PrescriptionRec rec = owned(user, r.param("id"));
            setImage(rec, upload(r));
            touch(rec);
            return ok(prescriptionJson(rec));
        } else if (p.equals("/api/v1.0/prescription/delete")) {
            UserRec user = auth(r);
            PrescriptionRec rec = owned(user, r.param("id"));
            JsonObject json = prescriptionJson(rec);
            mPrescriptions.remove(rec.id);
            return ok(json);
        } else if (p.equals("/api/v1.0/prescription/request-quoting")) {
            PrescriptionRec rec = owned(auth(r), r.param("id"));
            rec.state = "quoting";
            rec.statusText = null;
            touch(rec);
            activity(rec, "prescription", "Đã gửi yêu cầu báo giá cho đơn thuốc #" + rec.id + ".");
            return ok(prescriptionJson(rec));
        } else if (p.equals("/api/v1.0/prescription/request-buying")) {
            PrescriptionRec rec = owned(auth(r), r.param("id"));
            rec.state = "buying";
            rec.requestBuying = "1";
            rec.statusText = null;
            touch(rec);
            activity(rec, "prescription", "Đã gửi yêu cầu mua thuốc cho đơn thuốc #" + rec.id + ".");
            return ok(prescriptionJson(rec));
        } else if ((m = match("/api/v1\\.0/prescription/image/([^/]+)", p)) != null) {
            return image(m.group(1), r.param("size"));
        } else if (p.equals("/api/v2.0/prescriptions")) {
            return prescriptions(r);
        } else if ((m = match("/api/v2\\.0/prescriptions/([^/]+)", p)) != null) {
            return ok(prescriptionJson(owned(auth(r), m.group(1))));
        } else if (p.equals("/api/v1.0/layer/token")) {
            return layerToken(r);
        } else if (p.startsWith("/layer/") || p.startsWith("/apps/")) {
            return layer(r);
        } else if (p.startsWith("/stub/")) {
            return stub(r);
        }
        throw new HttpError(404, "not_found", "No route for " + r.method + " " + p);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ---------------------------------------------------------------- accounts

    private Response token(Request r) {
        // The grant is taken whatever client_id or client_secret comes with it, whereas RFC 6749
        // (3.2.1) has a confidential client authenticated at the token endpoint.
        String grant = r.param("grant_type");
        UserRec user;
        if ("password".equals(grant)) {
            String username = r.param("username");
            String password = r.param("password");
            if (username != null && username.contains("@")) {
                user = userBy("email", username);
                if (user == null || user.password == null || !user.password.equals(password)) {
                    throw new HttpError(400, "invalid_grant", "Invalid username and password combination");
                }
            } else {
                String code = mCodes.get(username);
                if (code == null || !code.equals(password)) {
                    throw new HttpError(400, "invalid_grant", "Invalid username and password combination");
                }
                mCodes.remove(username);
                user = userBy("mobile", username);
                if (user == null) {
                    user = new UserRec(String.valueOf(mNextUserId++), "PATIENT");
                    user.mobile = username;
                    user.name = "";
                    mUsers.put(user.id, user);
                }
            }
        } else if ("refresh_token".equals(grant)) {
            TokenRec old = mRefreshTokens.remove(r.param("refresh_token"));
            if (old == null || old.expires < System.currentTimeMillis()) {
                throw new HttpError(400, "invalid_grant", "Invalid refresh token");
            }
            user = mUsers.get(old.userId);
        } else {
            throw new HttpError(400, "unsupported_grant_type", "Invalid grant_type parameter or parameter missing");
        }
        TokenRec access = new TokenRec(user.id, System.currentTimeMillis() + mTokenLifetimeMs);
        TokenRec refresh = new TokenRec(user.id, System.currentTimeMillis() + REFRESH_LIFETIME_MS);
        String accessToken = randomToken();
        String refreshToken = randomToken();
        mAccessTokens.put(accessToken, access);
        mRefreshTokens.put(refreshToken, refresh);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("expires_in", mTokenLifetimeMs / 1000);
        json.addProperty("token_type", "bearer");
        json.add("scope", JsonNull.INSTANCE);
        json.addProperty("refresh_token", refreshToken);
        return ok(json);
    }

    private Response requestAccess(Request r) {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("\\d{9,15}")) {
            throw new HttpError(400, "invalid_mobile", "Số điện thoại không hợp lệ.");
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        mCodes.put(mobile, code);
        mLastCodes.put(mobile, code);
        // stands for the SMS gateway
        System.out.println("[SMS] " + mobile + " code " + code);
        JsonObject json = new JsonObject();
        json.addProperty("success", "Mã xác nhận đã được gửi tới số " + mobile + ".");
        return ok(json);
    }

    private Response signUp(Request r) {
        String email = r.param("email");
        String password = r.param("password");
        if (isEmpty(email) || !email.contains("@") || isEmpty(password)) {
            throw new HttpError(400, "invalid_request", "Email và mật khẩu là bắt buộc.");
        }
        if (userBy("email", email) != null) {
            throw new HttpError(400, "email_exists", "Email đã được sử dụng.");
        }
        UserRec user = new UserRec(String.valueOf(mNextUserId++), "PATIENT");
        user.email = email;
        user.password = password;
        user.name = r.param("name");
        mUsers.put(user.id, user);
        return ok(user.json());
    }

    private Response updatePatient(Request r) {
        UserRec user = auth(r);
        if (!user.id.equals(r.param("id"))) {
            throw new HttpError(403, "access_denied", "Không thể cập nhật người dùng khác.");
        }
        String email = r.param("email");
        if (!isEmpty(email)) {
            UserRec other = userBy("email", email);
            if (other != null && other != user) {
                throw new HttpError(400, "email_exists", "Email đã được sử dụng.");
            }
            user.email = email;
        }
        if (!isEmpty(r.param("name"))) {
            user.name = r.param("name");
        }
        user.updated = new Date();
        return ok(user.json());
    }

    private Response changePassword(Request r) {
        UserRec user = auth(r);
        String current = r.param("current_password");
        String password = r.param("password");
        if (user.password != null && !user.password.equals(current)) {
            throw new HttpError(400, "invalid_password", "Mật khẩu hiện tại không đúng.");
        }
        if (isEmpty(password)) {
            throw new HttpError(400, "invalid_password", "Mật khẩu mới là bắt buộc.");
        }
        user.password = password;
        JsonObject json = new JsonObject();
        json.addProperty("success", "Đổi mật khẩu thành công.");
        return ok(json);
    }

    private Response createDevice(Request r) {
        UserRec user = auth(r);
        String token = r.param("device_token");
        if (isEmpty(token)) {
            throw new HttpError(400, "invalid_request", "device_token is required");
        }
        DeviceRec device = null;
        for (DeviceRec d : mDevices) {
            if (d.token.equals(token)) {
                device = d;
            }
        }
        if (device == null) {
            device = new DeviceRec(String.valueOf(mNextDeviceId++), token);
            mDevices.add(device);
        }
        device.userId = user.id;
        device.type = r.param("device_type");
        return ok(device.json());
    }

    private Response deleteDevice(Request r) {
        UserRec user = auth(r);
        for (Iterator<DeviceRec> it = mDevices.iterator(); it.hasNext(); ) {
            DeviceRec d = it.next();
            if (d.token.equals(r.param("device_token")) && d.userId.equals(user.id)) {
                it.remove();
                return ok(d.json());
            }
        }
        throw new HttpError(404, "not_found", "Device not found");
    }

    private Response activities(Request r) {
        UserRec user = auth(r);
        List<JsonObject> items = new ArrayList<>();
        for (ActivityRec a : mActivities) {
            if (a.userId.equals(user.id)) {
                items.add(0, a.json());
            }
        }
        return ok(page(r, items));
    }

    /** The token's user, or the X-WSSE header's user when no token is given. */
    private UserRec auth(Request r) {
        String token = r.param("access_token");
        if (isEmpty(token)) {
            String wsse = r.header("X-WSSE");
            if (wsse != null) {
                return wsse(wsse);
            }
            throw new HttpError(401, "access_denied", "OAuth2 authentication required");
        }
        TokenRec rec = mAccessTokens.get(token);
        if (rec == null) {
            throw new HttpError(401, "invalid_grant", "The access token provided is invalid.");
        }
        if (rec.expires < System.currentTimeMillis()) {
            throw new HttpError(401, "invalid_grant", EXPIRED);
        }
        return mUsers.get(rec.userId);
    }

    /** WSSE UsernameToken: digest = base64(sha1(nonce + created + password)), created within 5 minutes. */
    private UserRec wsse(String header) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        UserRec user = userBy("email", fields.get("Username"));
        try {
            String nonce = new String(Base64.getDecoder().decode(fields.get("Nonce")), StandardCharsets.UTF_8);
            String created = fields.get("Created");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long age = System.currentTimeMillis() - format.parse(created).getTime();
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    (nonce + created + (user == null ? "" : user.password)).getBytes(StandardCharsets.UTF_8));
            if (user != null && user.password != null && Math.abs(age) < 300000
                    && Base64.getEncoder().encodeToString(digest).equals(fields.get("PasswordDigest"))
                    && mWsseNonces.add(fields.get("Nonce"))) {
                return user;
            }
        } catch (Exception e) {
            // a malformed header is refused below
        }
        throw new HttpError(401, "access_denied", "WSSE authentication failed");
    }

    private UserRec userBy(String field, String value) {
        if (value == null) {
            return null;
        }
        for (UserRec u : mUsers.values()) {
            if (value.equals("email".equals(field) ? u.email : u.mobile)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- prescriptions

    private Response createPrescription(Request r) throws IOException {
        UserRec user = auth(r);
        byte[] image = upload(r);
        PrescriptionRec rec = new PrescriptionRec(String.valueOf(mNextPrescriptionId++), user.id);
        setImage(rec, image);
        mPrescriptions.put(rec.id, rec);
        activity(rec, "prescription", "Đơn thuốc #" + rec.id + " đã được gửi tới dược sĩ.");
        return ok(prescriptionJson(rec));
    }

    private static byte[] upload(Request r) {
        byte[] file = Multipart.parse(r.header("Content-Type"), r.body).get("file");
        if (file == null || file.length == 0) {
            throw new HttpError(400, "invalid_request", "file is required");
        }
        return file;
    }

    private static void setImage(PrescriptionRec rec, byte[] bytes) {
        BufferedImage image = Images.read(bytes);
        if (image == null) {
            throw new HttpError(400, "invalid_image", "The file is not an image");
        }
        rec.image = bytes;
        rec.imageType = Images.type(bytes);
        rec.width = image.getWidth();
        rec.height = image.getHeight();
        rec.imageVersion++;
    }

    private Response image(String id, String size) throws IOException {
        PrescriptionRec rec = mPrescriptions.get(id);
        if (rec == null) {
            throw new HttpError(404, "not_found", "Prescription not found");
        }
        if ("500".equals(size) && Math.max(rec.width, rec.height) > 500) {
            return new Response(200, "image/png", Images.scaled(Images.read(rec.image), 500));
        }
        return new Response(200, "image/" + rec.imageType, rec.image);
    }

    private Response prescriptions(Request r) {
        UserRec user = auth(r);
        List<JsonObject> items = new ArrayList<>();
        for (PrescriptionRec rec : mPrescriptions.values()) {
            if (rec.ownerId.equals(user.id)) {
                items.add(0, prescriptionJson(rec));
            }
        }
        return ok(page(r, items));
    }

    private PrescriptionRec owned(UserRec user, String id) {
        PrescriptionRec rec = id == null ? null : mPrescriptions.get(id);
        if (rec == null || !rec.ownerId.equals(user.id)) {
            throw new HttpError(404, "not_found", "Prescription not found");
        }
        return rec;
    }

    private PrescriptionRec prescription(String id) {
        PrescriptionRec rec = mPrescriptions.get(id);
        if (rec == null) {
            throw new HttpError(404, "not_found", "Prescription not found");
        }
        return rec;
    }

    private static void touch(PrescriptionRec rec) {
        rec.updated = new Date();
    }

    private void activity(PrescriptionRec rec, String section, String message) {
        ActivityRec a = new ActivityRec(String.valueOf(mNextActivityId++), rec.ownerId, rec.id, section, message);
        mActivities.add(a);
    }

    /** Newest-first list page: {"page","limit","pages","total","_embedded":{"items":[...]}}. */
    private static JsonObject page(Request r, List<JsonObject> all) {
        int page = Math.max(1, intParam(r, "page", 1));
        int limit = Math.min(100, Math.max(1, intParam(r, "limit", 10)));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            items.add(all.get(i));
        }
        JsonObject json = new JsonObject();
        json.addProperty("page", page);
        json.addProperty("limit", limit);
        json.addProperty("pages", (all.size() + limit - 1) / limit);
        json.addProperty("total", all.size());
        JsonObject embedded = new JsonObject();
        embedded.add("items", items);
        json.add("_embedded", embedded);
        return json;
    }

    private JsonObject prescriptionJson(PrescriptionRec rec) {
        JsonObject json = new JsonObject();
        json.addProperty("id", rec.id);
        json.addProperty("created_at", date(rec.created));
        json.addProperty("updated_at", date(rec.updated));
        json.addProperty("image", rec.id);
        String imageUrl = mUrl + "/api/v1.0/prescription/image/" + rec.id + "?v=" + rec.imageVersion;
        JsonObject media = new JsonObject();
        media.addProperty("id", rec.id + "." + rec.imageVersion);
        JsonObject sizes = new JsonObject();
        sizes.addProperty("default", imageUrl);
        sizes.addProperty("size500", imageUrl + "&size=500");
        media.add("sizes", sizes);
        json.add("media", media);
        json.addProperty("status", rec.status);
        json.addProperty("state", rec.state);
        json.addProperty("status_text", rec.statusText != null ? rec.statusText : statusText(rec));
        JsonArray quotes = new JsonArray();
        for (QuoteRec q : rec.quotes) {
            quotes.add(quoteJson(q));
        }
        json.addProperty("status_notice", rec.statusNotice != null ? rec.statusNotice
                : "1".equals(rec.requestBuying) ? "<p>Yêu cầu mua thuốc của bạn đã được gửi tới nhà thuốc. "
                + "Nhà thuốc sẽ gọi điện cho bạn để giao thuốc.</p>" : null);
        json.addProperty("no_items_notice", rec.noItemsNotice);
        json.addProperty("no_pharmacies_notice", rec.noPharmaciesNotice != null ? rec.noPharmaciesNotice
                : rec.quotes.isEmpty() ? "<p>Chưa có nhà thuốc nào báo giá cho đơn thuốc này.</p>"
                + "<p><a href=\"inapp://askPrice\">Gửi yêu cầu báo giá</a></p>" : null);
        json.addProperty("request_buying", rec.requestBuying);
        long total = 0;
        boolean hasTotal = false;
        JsonArray items = new JsonArray();
        for (ItemRec item : rec.items) {
            items.add(item.json(item.medicineId == null ? null : medicineJson(item.medicineId, false)));
            try {
                total += Math.round(Double.parseDouble(item.quantity) * Double.parseDouble(item.price));
                hasTotal = true;
            } catch (RuntimeException e) {
                // no price yet
            }
        }
        json.addProperty("grand_total", hasTotal ? String.valueOf(total) : null);
        json.add("patient", mUsers.get(rec.ownerId).json());
        json.add("advisor", rec.advisorId == null ? JsonNull.INSTANCE : mUsers.get(rec.advisorId).json());
        json.add("items", items);
        json.add("quotes", quotes);
        return json;
    }

    /** The status page: what happens now, the medicines, and the links the detail screen handles. */
    private String statusText(PrescriptionRec rec) {
        StringBuilder html = new StringBuilder("<h3>Đơn thuốc #" + rec.id + "</h3>");
        if ("buying".equals(rec.state)) {
            html.append("<p>Bạn đã yêu cầu mua thuốc. Nhà thuốc sẽ liên hệ với bạn sớm.</p>");
        } else if ("quoting".equals(rec.state)) {
            html.append("<p>Đã gửi yêu cầu báo giá. Các nhà thuốc đang báo giá cho bạn.</p>");
        } else if (rec.items.isEmpty()) {
            html.append("<p>Dược sĩ đang xem đơn thuốc của bạn.</p>");
        } else {
            html.append("<p>Dược sĩ đã kê ").append(rec.items.size()).append(" loại thuốc.</p>");
        }
        if (!rec.items.isEmpty()) {
            html.append("<ul>");
            for (ItemRec item : rec.items) {
                html.append("<li>");
                if (item.medicineId != null) {
                    html.append("<a href=\"medicine:").append(item.medicineId).append("\">").append(item.name).append("</a>");
                } else {
                    html.append(item.name);
                }
                html.append(" – ").append(item.quantity).append(' ').append(item.unit).append("</li>");
            }
            html.append("</ul>");
            if ("checked".equals(rec.state)) {
                html.append("<p><a href=\"prescription:quoting\">Yêu cầu báo giá</a></p>");
            }
        }
        if ("quoting".equals(rec.state) && !rec.quotes.isEmpty()) {
            html.append("<p><a href=\"prescription:buying\">Mua thuốc</a></p>");
        }
        html.append("<p><a href=\"").append(mUrl).append("/media\">Xem ảnh đơn thuốc</a></p>");
        if (rec.advisorId != null) {
            html.append("<p><a href=\"prescription:chat\">Hỏi dược sĩ tư vấn</a></p>");
        }
        return html.toString();
    }

    private JsonObject quoteJson(QuoteRec q) {
        JsonObject json = new JsonObject();
        json.addProperty("id", q.id);
        json.addProperty("created_at", date(q.created));
        json.addProperty("updated_at", date(q.updated));
        json.add("pharmacy", pharmacyJson(q.pharmacyId));
        json.add("pharmacist", mUsers.get(q.pharmacistId).json());
        json.addProperty("price", q.price);
        return json;
    }

    private JsonObject pharmacyJson(String id) {
        JsonObject data = mPharmacies.get(id);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", str(data, "name"));
        json.addProperty("phone", str(data, "phone"));
        json.addProperty("address", str(data, "address"));
        json.addProperty("latitude", data.get("latitude").getAsDouble());
        json.addProperty("longitude", data.get("longitude").getAsDouble());
        json.addProperty("image_url", url(str(data, "image")));
        return json;
    }

    /** Catalog medicine: the detail (name, html, images) or the short item form (name, unit, ready). */
    private JsonObject medicineJson(String id, boolean detail) {
        JsonObject data = mMedicines.get(id);
        if (data == null) {
            throw new HttpError(404, "not_found", "Medicine not found");
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", str(data, "name"));
        json.addProperty("unit", str(data, "unit"));
        if (detail) {
            json.addProperty("html", str(data, "html"));
            JsonArray images = new JsonArray();
            for (JsonElement image : data.getAsJsonArray("images")) {
                images.add(url(image.getAsString()));
            }
            json.add("images", images);
        } else {
            json.addProperty("ready", "1");
        }
        return json;
    }

    private String url(String path) {
        return path == null || !path.startsWith("/") ? path : mUrl + path;
    }

    // ---------------------------------------------------------------- Layer

    private Response layerToken(Request r) {
        UserRec user = auth(r);
        String nonce = r.param("nonce");
        if (nonce == null || !mLayerNonces.contains(nonce)) {
            throw new HttpError(400, "invalid_nonce", "Unknown nonce");
        }
        String token = randomToken();
        mIdentityTokens.put(token, new String[]{user.id, nonce});
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        return ok(json);
    }

    private Response layer(Request r) {
        String p = r.path;
        Matcher m;
        if (p.equals("/layer/nonces") && r.is("POST")) {
            String nonce = randomToken();
            mLayerNonces.add(nonce);
            JsonObject json = new JsonObject();
            json.addProperty("nonce", nonce);
            return ok(json);
        } else if (p.equals("/layer/sessions") && r.is("POST")) {
            String[] identity = mIdentityTokens.remove(String.valueOf(r.param("identity_token")));
            if (identity == null || !mLayerNonces.remove(identity[1])) {
                throw new HttpError(401, "authentication_required", "Invalid identity token");
            }
            JsonObject json = new JsonObject();
            json.addProperty("user_id", identity[0]);
            json.addProperty("session_token", randomToken());
            return ok(json);
        } else if ((m = match("/apps/[^/]+/users/([^/]+)/conversations", p)) != null) {
            JsonArray list = new JsonArray();
            for (ConversationRec c : mConversations.values()) {
                if (c.participants.contains(m.group(1))) {
                    list.add(c.json());
                }
            }
            return ok(list);
        } else if (match("/apps/[^/]+/conversations", p) != null && r.is("POST")) {
            List<String> participants = new ArrayList<>();
            for (String s : String.valueOf(r.param("participants")).split(",")) {
                if (!s.trim().isEmpty() && !participants.contains(s.trim())) {
                    participants.add(s.trim());
                }
            }
            for (ConversationRec c : mConversations.values()) {
                if (new HashSet<>(c.participants).equals(new HashSet<>(participants))) {
                    return new Response(409, c.json());
                }
            }
            ConversationRec c = new ConversationRec(UUID.randomUUID().toString(), participants);
            mConversations.put(c.uuid, c);
            return new Response(201, c.json());
        } else if ((m = match("/apps/[^/]+/conversations/([^/]+)", p)) != null) {
            return ok(conversation(m.group(1)).json());
        } else if ((m = match("/apps/[^/]+/conversations/([^/]+)/messages", p)) != null) {
            ConversationRec c = conversation(m.group(1));
            if (r.is("POST")) {
                MessageRec message = new MessageRec(UUID.randomUUID().toString(), c.uuid,
                        r.param("sender"), r.param("text"));
                mMessages.put(message.uuid, message);
                return new Response(201, message.json());
            }
            JsonArray list = new JsonArray();
            for (MessageRec message : mMessages.values()) {
                if (message.conversation.equals(c.uuid)) {
                    list.add(message.json());
                }
            }
            return ok(list);
        } else if ((m = match("/apps/[^/]+/messages/([^/]+)", p)) != null && r.is("DELETE")) {
            if (mMessages.remove(m.group(1)) == null) {
                throw new HttpError(404, "not_found", "Message not found");
            }
            return new Response(204, new JsonObject());
        }
        throw new HttpError(404, "not_found", "No route for " + r.method + " " + p);
    }

    private ConversationRec conversation(String uuid) {
        ConversationRec c = mConversations.get(uuid);
        if (c == null) {
            throw new HttpError(404, "not_found", "Conversation not found");
        }
        return c;
    }

    // ---------------------------------------------------------------- stand-in-only endpoints

    private Response stub(Request r) throws IOException {
        String p = r.path;
        Matcher m;
        if (p.equals("/stub/code")) {
            String code = mLastCodes.get(r.param("mobile"));
            if (code == null) {
                throw new HttpError(404, "not_found", "No code for this mobile");
            }
            JsonObject json = new JsonObject();
            json.addProperty("mobile", r.param("mobile"));
            json.addProperty("code", code);
            return ok(json);
        } else if (p.equals("/stub/tokens/expire")) {
            int count = 0;
            for (TokenRec t : mAccessTokens.values()) {
                if (t.userId.equals(r.param("user_id")) && t.expires >= System.currentTimeMillis()) {
                    t.expires = System.currentTimeMillis() - 1;
                    count++;
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("expired", count);
            return ok(json);
        } else if (p.equals("/stub/devices")) {
            JsonArray list = new JsonArray();
            for (DeviceRec d : mDevices) {
                if (d.userId.equals(r.param("user_id"))) {
                    list.add(d.json());
                }
            }
            return ok(list);
        } else if (p.equals("/stub/pusher")) {
            JsonObject json = new JsonObject();
            json.addProperty("channel", r.param("channel"));
            json.addProperty("subscribers", mPusher.subscribers(String.valueOf(r.param("channel"))));
            return ok(json);
        } else if ((m = match("/stub/images/([^/]+)\\.png", p)) != null) {
            return new Response(200, "image/png", Images.solidPng(m.group(1), 320, 240));
        } else if ((m = match("/stub/prescriptions/([^/]+)", p)) != null) {
            PrescriptionRec rec = prescription(m.group(1));
            JsonObject json = prescriptionJson(rec);
            json.addProperty("owner_id", rec.ownerId);
            json.addProperty("image_width", rec.width);
            json.addProperty("image_height", rec.height);
            json.addProperty("image_type", rec.imageType);
            return ok(json);
        } else if ((m = match("/stub/prescriptions/([^/]+)/status", p)) != null) {
            PrescriptionRec rec = prescription(m.group(1));
            if (r.has("status_text")) {
                rec.statusText = emptyToNull(r.param("status_text"));
            }
            if (r.has("status")) {
                rec.status = emptyToNull(r.param("status"));
            }
            if (r.has("state")) {
                rec.state = r.param("state");
            }
            if (r.has("status_notice")) {
                rec.statusNotice = emptyToNull(r.param("status_notice"));
            }
            if (r.has("no_items_notice")) {
                rec.noItemsNotice = emptyToNull(r.param("no_items_notice"));
            }
            if (r.has("no_pharmacies_notice")) {
                rec.noPharmaciesNotice = emptyToNull(r.param("no_pharmacies_notice"));
            }
            touch(rec);
            activity(rec, "prescription", "Đơn thuốc #" + rec.id + " đã được cập nhật.");
            return changed(rec, "prescription_updated");
        } else if ((m = match("/stub/prescriptions/([^/]+)/items", p)) != null) {
            PrescriptionRec rec = prescription(m.group(1));
            if (r.is("DELETE")) {
                rec.items.clear();
            } else {
                String medicineId = emptyToNull(r.param("medicine_id"));
                if (medicineId != null && !mMedicines.containsKey(medicineId)) {
                    throw new HttpError(404, "not_found", "Medicine not found");
                }
                ItemRec item = new ItemRec(String.valueOf(mNextItemId++), medicineId);
                item.name = r.has("name") ? r.param("name") : medicineId == null ? "Thuốc" : str(mMedicines.get(medicineId), "name");
                item.quantity = r.has("quantity") ? r.param("quantity") : "1";
                item.unit = r.has("unit") ? r.param("unit") : medicineId == null ? "" : str(mMedicines.get(medicineId), "unit");
                item.note = r.param("note");
                item.price = emptyToNull(r.param("best_unit_price"));
                rec.items.add(item);
                if ("new".equals(rec.state)) {
                    rec.state = "checked";
                }
            }
            touch(rec);
            return changed(rec, "prescription_updated");
        } else if ((m = match("/stub/prescriptions/([^/]+)/advisor", p)) != null) {
            PrescriptionRec rec = prescription(m.group(1));
            String userId = emptyToNull(r.param("user_id"));
            if (userId != null && !mUsers.containsKey(userId)) {
                throw new HttpError(404, "not_found", "User not found");
            }
            rec.advisorId = userId;
            touch(rec);
            return changed(rec, "prescription_updated");
        } else if ((m = match("/stub/prescriptions/([^/]+)/quotes", p)) != null && r.is("POST")) {
            PrescriptionRec rec = prescription(m.group(1));
            String pharmacyId = r.param("pharmacy_id");
            String pharmacistId = r.param("pharmacist_id");
            if (pharmacyId == null || !mPharmacies.containsKey(pharmacyId)
                    || pharmacistId == null || !mUsers.containsKey(pharmacistId)) {
                throw new HttpError(404, "not_found", "Pharmacy or pharmacist not found");
            }
            QuoteRec q = new QuoteRec(String.valueOf(mNextQuoteId++), pharmacyId, pharmacistId);
            q.price = emptyToNull(r.param("price"));
            rec.quotes.add(q);
            touch(rec);
            activity(rec, "quote", str(mPharmacies.get(pharmacyId), "name") + " đã gửi báo giá cho đơn thuốc #" + rec.id + ".");
            fire(rec, "new_quote");
            return ok(quoteJson(q));
        } else if ((m = match("/stub/quotes/([^/]+)", p)) != null) {
            for (PrescriptionRec rec : mPrescriptions.values()) {
                for (QuoteRec q : rec.quotes) {
                    if (q.id.equals(m.group(1))) {
                        touch(rec);
                        if (r.is("DELETE")) {
                            rec.quotes.remove(q);
                            fire(rec, "quote_removed");
                            JsonObject json = new JsonObject();
                            json.addProperty("id", q.id);
                            json.addProperty("prescription_id", rec.id);
                            return ok(json);
                        }
                        q.price = emptyToNull(r.param("price"));
                        q.updated = new Date();
                        activity(rec, "quote", str(mPharmacies.get(q.pharmacyId), "name") + " đã cập nhật báo giá cho đơn thuốc #" + rec.id + ".");
                        fire(rec, "quote_updated");
                        return ok(quoteJson(q));
                    }
                }
            }
            throw new HttpError(404, "not_found", "Quote not found");
        }
        throw new HttpError(404, "not_found", "No route for " + r.method + " " + p);
    }

    private Response changed(PrescriptionRec rec, String event) {
        fire(rec, event);
        return ok(prescriptionJson(rec));
    }

    private void fire(PrescriptionRec rec, String event) {
        JsonObject data = new JsonObject();
        data.addProperty("prescription_id", rec.id);
        mPusher.trigger("user_" + rec.ownerId, event, data.toString());
    }

    // ---------------------------------------------------------------- helpers

    private static Response ok(JsonElement json) {
        return new Response(200, json);
    }

    private static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format(Locale.US, "%02x", b));
        }
        return s.toString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String emptyToNull(String s) {
        return isEmpty(s) ? null : s;
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;
        final String error;

        HttpError(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, JsonElement json) {
            this(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Method, decoded path, query (and form body) parameters, headers and body of a request. */
    private static final class Request {
        final String method;
        final String path;
        final String query;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final byte[] body;

        /** Reads one HTTP/1.1 request; the request line is taken as UTF-8. */
        Request(InputStream in) throws IOException {
            String[] line = readLine(in).split(" ");
            method = line[0];
            String target = line.length > 1 ? line[1] : "/";
            int q = target.indexOf('?');
            // URLDecoder does form decoding, so a '+' in the path becomes a space here, unlike a
            // standard HTTP server, which keeps '+' in a path as it is.
            path = decode(q < 0 ? target : target.substring(0, q));
            query = q < 0 ? "" : target.substring(q + 1);
            // A header field sent more than once keeps only its last value here, while HTTP lets
            // repeated fields of one name be combined into a single comma-separated value.
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(header("Transfer-Encoding"))) {
                // Trailer fields after the zero-size chunk are left unread, unlike HTTP, which
                // lets a chunked body end with them; here they are dropped when the socket closes.
                for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                        size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    copy(in, out, size);
                    readLine(in);
                }
            } else if (header("Content-Length") != null) {
                copy(in, out, Integer.parseInt(header("Content-Length")));
            }
            body = out.toByteArray();
            parse(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c == -1 && line.size() == 0) {
                throw new IOException("end of stream");
            }
            return new String(line.toByteArray(), StandardCharsets.UTF_8);
        }

        private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
            byte[] buffer = new byte[8192];
            while (size > 0) {
                int n = in.read(buffer, 0, Math.min(size, buffer.length));
                if (n < 0) {
                    throw new IOException("short body");
                }
                out.write(buffer, 0, n);
                size -= n;
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int i = pair.indexOf('=');
                String key = decode(i < 0 ? pair : pair.substring(0, i));
                params.put(key, i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String param(String name) {
            return params.get(name);
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        boolean is(String m) {
            return method.equalsIgnoreCase(m);
        }
    }

    // ---------------------------------------------------------------- records

    private static final class UserRec {
        final String id;
        final String type;
        String email;
        String name;
        String mobile;
        String password;
        final Date created = new Date();
        Date updated = created;

        UserRec(String id, String type) {
            this.id = id;
            this.type = type;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("created_at", date(created));
            json.addProperty("updated_at", date(updated));
            json.addProperty("email", email);
            json.addProperty("name", name);
            json.addProperty("mobile", mobile);
            json.addProperty("type", type);
            return json;
        }
    }

    private static final class TokenRec {
        final String userId;
        long expires;

        TokenRec(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    private static final class DeviceRec {
        final String id;
        final String token;
        String type;
        String userId;
        final Date created = new Date();

        DeviceRec(String id, String token) {
            this.id = id;
            this.token = token;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("created_at", date(created));
            json.addProperty("updated_at", date(created));
            json.addProperty("device_type", type);
            json.addProperty("device_token", token);
            json.addProperty("user_id", userId);
            return json;
        }
    }

    private static final class PrescriptionRec {
        final String id;
        final String ownerId;
        final Date created = new Date();
        Date updated = created;
        byte[] image;
        String imageType;
        int width;
        int height;
        int imageVersion;
        String status;
        String state = "new";
        String statusText;
        String statusNotice;
        String noItemsNotice;
        String noPharmaciesNotice;
        String requestBuying = "0";
        String advisorId;
        final List<ItemRec> items = new ArrayList<>();
        final List<QuoteRec> quotes = new ArrayList<>();

        PrescriptionRec(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    private static final class ItemRec {
        final String id;
        final String medicineId;
        final Date created = new Date();
        String name;
        String quantity;
        String unit;
        String note;
        String price;

        ItemRec(String id, String medicineId) {
            this.id = id;
            this.medicineId = medicineId;
        }

        JsonObject json(JsonObject medicine) {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("created_at", date(created));
            json.addProperty("updated_at", date(created));
            json.addProperty("name", name);
            json.add("medicine", medicine == null ? JsonNull.INSTANCE : medicine);
            json.addProperty("quantity", quantity);
            json.addProperty("unit", unit);
            json.addProperty("note", note);
            json.addProperty("best_unit_price", price);
            return json;
        }
    }

    private static final class QuoteRec {
        final String id;
        final String pharmacyId;
        final String pharmacistId;
        final Date created = new Date();
        Date updated = created;
        String price;

        QuoteRec(String id, String pharmacyId, String pharmacistId) {
            this.id = id;
            this.pharmacyId = pharmacyId;
            this.pharmacistId = pharmacistId;
        }
    }

    private static final class ActivityRec {
        final String id;
        final String userId;
        final String prescriptionId;
        final String section;
        final String message;
        final Date created = new Date();

        ActivityRec(String id, String userId, String prescriptionId, String section, String message) {
            this.id = id;
            this.userId = userId;
            this.prescriptionId = prescriptionId;
            this.section = section;
            this.message = message;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("created_at", date(created));
            json.addProperty("updated_at", date(created));
            json.addProperty("message", message);
            json.addProperty("section", section);
            json.addProperty("prescription_id", prescriptionId);
            return json;
        }
    }

    private static final class ConversationRec {
        final String uuid;
        final List<String> participants;
        final Date created = new Date();

        ConversationRec(String uuid, List<String> participants) {
            this.uuid = uuid;
            this.participants = participants;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", "layer:///conversations/" + uuid);
            JsonArray list = new JsonArray();
            for (String p : participants) {
                list.add(p);
            }
            json.add("participants", list);
            json.addProperty("created_at", date(created));
            return json;
        }
    }

    private static final class MessageRec {
        final String uuid;
        final String conversation;
        final String sender;
        final String text;
        final Date sent = new Date();

        MessageRec(String uuid, String conversation, String sender, String text) {
            this.uuid = uuid;
            this.conversation = conversation;
            this.sender = sender;
            this.text = text;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", "layer:///messages/" + uuid);
            json.addProperty("conversation", "layer:///conversations/" + conversation);
            json.addProperty("sender", sender);
            json.addProperty("text", text);
            json.addProperty("sent_at", date(sent));
            return json;
        }
    }
}
