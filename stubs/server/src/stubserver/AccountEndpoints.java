// Stand-in for the app's backend: customer accounts (sign in and out, register, profile, password).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * The account calls of the app, working on accounts.json in memory. Every refusal is answered
 * with HTTP 200 and {"state":"fail","message":...}, which is what the app's screens test for;
 * success is {"state":"success",...}. A sign-in or registration answers a new customer session
 * in the "token" header.
 */
final class AccountEndpoints {

    static final String API = ConfigEndpoints.API;
    static final String PROFILE_IMAGES = "/epaper/mobimax/bucket/profile/";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final DataStore store;
    private final Sessions sessions;

    AccountEndpoints(DataStore store, Sessions sessions) {
        this.store = store;
        this.sessions = sessions;
    }

    void register(Router router) {
        router.api("GET", API + "login.php", this::login);
        router.api("GET", API + "logout.php", this::logout);
        router.api("GET", API + "register.php", this::registerUser);
        router.api("GET", API + "forgetPass.php", this::forgetPassword);
        router.api("POST", API + "editprofile.php", this::editProfile);
        router.api("POST", API + "changePass.php", this::changePassword);
        router.api("GET", API + "copycount.php", this::copyCount);
        router.api("POST", "/epaper/mobimax/bucket/uploadProfileImage.php", this::uploadProfileImage);
        router.plainPrefix("GET", PROFILE_IMAGES, this::profileImage);
    }

    /** The fields the app keeps about the signed-in customer (LoginUser). */
    private JsonMap profile(Accounts.Account account, String message, Request request) {
        return JsonMap.success(message)
                .with("firstName", account.firstName)
                .with("lastName", account.lastName)
                .with("userEmail", account.email)
                .with("gender", account.gender)
                .with("userID", account.userId)
                .with("subscription", subscriptionUrl(account, request))
                .with("profileImage", account.profileImage);
    }

    private String subscriptionUrl(Accounts.Account account, Request request) {
        String template = ServiceSettings.of(store).subscriptionUrl;
        if (template.isEmpty()) {
            return request.baseUrl();
        }
        return template.replace("{custid}", account.userId);
    }

    /**
     * Refuses a call about customer custid made with a session signed in as somebody else.
     * A call with no session, or a guest's, is let through (the app may not send the token).
     */
    private String otherCustomersSession(Request request, String customerId) {
        Sessions.Session session = sessions.active(request);
        if (session != null && session.isCustomer() && !session.customerId.equals(customerId)) {
            return "This session is signed in as another customer";
        }
        return null;
    }

    /**
     * GET login.php?email=&amp;password=&amp;device_id=&amp;fbid=&amp;googleid= : by Facebook id
     * when fbid is given, else by Google id when googleid is given, else by e-mail and password.
     * Records the device and opens a customer session.
     */
    private Reply login(Request request) {
        String email = request.param("email").trim();
        String password = request.param("password");
        String fbId = request.param("fbid").trim();
        String googleId = request.param("googleid").trim();
        String deviceId = request.param("device_id").trim();
        int maxDevices = ServiceSettings.of(store).maxDevicesPerCustomer;
        return store.update("accounts", Accounts.class, accounts -> {
            Accounts.Account account;
            if (!fbId.isEmpty()) {
                account = accounts.byFacebook(fbId);
                if (account == null) {
                    return Reply.json(JsonMap.fail("This Facebook account is not registered yet. Please sign up first."));
                }
            } else if (!googleId.isEmpty()) {
                account = accounts.byGoogle(googleId);
                if (account == null) {
                    return Reply.json(JsonMap.fail("This Google account is not registered yet. Please sign up first."));
                }
            } else {
                if (email.isEmpty() || password.isEmpty()) {
                    return Reply.json(JsonMap.fail("Please enter your email and password"));
                }
                account = accounts.byEmail(email);
                if (account == null) {
                    return Reply.json(JsonMap.fail("The email " + email + " is not registered"));
                }
                if (account.password.isEmpty()) {
                    return Reply.json(JsonMap.fail("This account signs in with Facebook or Google"));
                }
                if (!account.password.equals(password)) {
                    return Reply.json(JsonMap.fail("Incorrect password"));
                }
            }
            String refused = Accounts.recordDevice(account, request, deviceId, "login", maxDevices);
            if (refused != null) {
                return Reply.json(JsonMap.fail(refused));
            }
            Sessions.Session session = sessions.open(account.userId);
            return Reply.json(profile(account, "Welcome back, " + account.firstName, request))
                    .header("token", session.token);
        });
    }

    /**
     * GET logout.php?email=&amp;password=&amp;custid=&amp;deviceid= : ends the request's session,
     * which must be custid's, and forgets the device. Without a session that holds, the answer
     * is "Token missing...", which the app takes as signed out.
     */
    private Reply logout(Request request) {
        String customerId = request.param("custid").trim();
        String deviceId = request.param("deviceid").trim();
        Sessions.Session session = sessions.of(request);
        if (session == null || session.isStale()) {
            return Reply.json(JsonMap.fail("Token missing or expired: the session had already ended"));
        }
        if (!session.isCustomer()) {
            return Reply.json(JsonMap.fail("Token missing: this session is not signed in"));
        }
        if (!session.customerId.equals(customerId)) {
            return Reply.json(JsonMap.fail("This session is signed in as another customer"));
        }
        sessions.end(session);
        store.update("accounts", Accounts.class, accounts -> {
            Accounts.Account account = accounts.byId(customerId);
            if (account != null && account.device(deviceId) != null) {
                account.devices.remove(account.device(deviceId));
            }
            return null;
        });
        return Reply.json(JsonMap.success("has signed out successfully"))
                .header("token", sessions.open(null).token);
    }

    /**
     * GET register.php with the form's fields: refuses a bad or already registered e-mail (or
     * social id), a missing password (unless signing up through Facebook or Google) or name;
     * else adds the customer, records the device and opens a customer session.
     */
    private Reply registerUser(Request request) {
        String email = request.param("email").trim();
        String password = request.param("pass");
        String firstName = request.param("fname").trim();
        String lastName = request.param("lname").trim();
        String fbId = request.param("fbid").trim();
        String googleId = request.param("googleid").trim();
        if (!EMAIL.matcher(email).matches()) {
            return Reply.json(JsonMap.fail("Please enter a valid email address"));
        }
        if (password.isEmpty() && fbId.isEmpty() && googleId.isEmpty()) {
            return Reply.json(JsonMap.fail("Please enter a password"));
        }
        if (firstName.isEmpty() || lastName.isEmpty()) {
            return Reply.json(JsonMap.fail("Please enter your first and last name"));
        }
        int maxDevices = ServiceSettings.of(store).maxDevicesPerCustomer;
        return store.update("accounts", Accounts.class, accounts -> {
            if (accounts.byEmail(email) != null) {
                return Reply.json(JsonMap.fail("The email " + email + " is already registered"));
            }
            if (accounts.byFacebook(fbId) != null) {
                return Reply.json(JsonMap.fail("This Facebook account is already registered"));
            }
            if (accounts.byGoogle(googleId) != null) {
                return Reply.json(JsonMap.fail("This Google account is already registered"));
            }
            Accounts.Account account = new Accounts.Account();
            account.email = email;
            account.password = password;
            account.firstName = firstName;
            account.lastName = lastName;
            account.phone = request.param("phone").trim();
            account.address1 = request.param("address1").trim();
            account.address2 = request.param("address2").trim();
            account.postcode = request.param("postcode").trim();
            account.city = request.param("city").trim();
            account.state = request.param("state").trim();
            account.promo = request.param("promo").trim();
            account.services = request.param("services").trim();
            account.fbId = fbId;
            account.googleId = googleId;
            accounts.add(account);
            Accounts.recordDevice(account, request, request.param("deviceid").trim(), "register", maxDevices);
            Sessions.Session session = sessions.open(account.userId);
            return Reply.json(profile(account, "Registration successful. Welcome, " + firstName + "!", request))
                    .header("token", session.token);
        });
    }

    /**
     * GET forgetPass.php?email= : notes the reset request on the account (password_reset_requested_at)
     * and says where the link went.
     */
    private Reply forgetPassword(Request request) {
        String email = request.param("email").trim();
        if (email.isEmpty()) {
            return Reply.json(JsonMap.fail("Please enter your email address"));
        }
        return Reply.json(store.update("accounts", Accounts.class, accounts -> {
            Accounts.Account account = accounts.byEmail(email);
            if (account == null) {
                return JsonMap.fail("The email " + email + " is not registered");
            }
            if (account.password.isEmpty()) {
                return JsonMap.fail("This account signs in with Facebook or Google and has no password");
            }
            account.passwordResetRequestedAt = Instant.now().toString();
            return JsonMap.success("A link to reset your password has been sent to " + account.email);
        }));
    }

    /** POST editprofile.php, form custid, fname, lname : renames the customer. */
    private Reply editProfile(Request request) {
        String customerId = request.param("custid").trim();
        String firstName = request.param("fname").trim();
        String lastName = request.param("lname").trim();
        if (customerId.isEmpty()) {
            return Reply.json(JsonMap.fail("Please sign in first"));
        }
        if (firstName.isEmpty() || lastName.isEmpty()) {
            return Reply.json(JsonMap.fail("First name and last name are required"));
        }
        String mismatch = otherCustomersSession(request, customerId);
        if (mismatch != null) {
            return Reply.json(JsonMap.fail(mismatch));
        }
        return Reply.json(store.update("accounts", Accounts.class, accounts -> {
            Accounts.Account account = accounts.byId(customerId);
            if (account == null) {
                return JsonMap.fail("Customer " + customerId + " not found");
            }
            account.firstName = firstName;
            account.lastName = lastName;
            return JsonMap.success("Profile updated successfully");
        }));
    }

    /**
     * POST changePass.php, form custid, oldpass, newpass : the old password must match. On
     * success every other session of the customer ends, and the answer's token is this
     * client's session (opened now if it had none).
     */
    private Reply changePassword(Request request) {
        String customerId = request.param("custid").trim();
        String oldPassword = request.param("oldpass");
        String newPassword = request.param("newpass");
        if (customerId.isEmpty()) {
            return Reply.json(JsonMap.fail("Please sign in first"));
        }
        if (newPassword.isEmpty()) {
            return Reply.json(JsonMap.fail("Please enter a new password"));
        }
        String mismatch = otherCustomersSession(request, customerId);
        if (mismatch != null) {
            return Reply.json(JsonMap.fail(mismatch));
        }
        return store.update("accounts", Accounts.class, accounts -> {
            Accounts.Account account = accounts.byId(customerId);
            if (account == null) {
                return Reply.json(JsonMap.fail("Customer " + customerId + " not found"));
            }
            if (account.password.isEmpty()) {
                return Reply.json(JsonMap.fail("This account signs in with Facebook or Google and has no password"));
            }
            if (!account.password.equals(oldPassword)) {
                return Reply.json(JsonMap.fail("The old password is incorrect"));
            }
            if (newPassword.equals(oldPassword)) {
                return Reply.json(JsonMap.fail("The new password must differ from the old one"));
            }
            account.password = newPassword;
            Sessions.Session current = sessions.active(request);
            if (current == null || !customerId.equals(current.customerId)) {
                current = sessions.open(customerId);
            }
            sessions.endAllOf(customerId, current);
            return Reply.json(JsonMap.success("Password changed successfully"))
                    .header("token", current.token);
        });
    }

    /** GET copycount.php?custid= : the customer's single-copy tokens left, in "token". */
    private Reply copyCount(Request request) {
        String customerId = request.param("custid").trim();
        Accounts accounts = store.read("accounts", Accounts.class);
        Accounts.Account account = accounts.byId(customerId);
        if (account == null) {
            return Reply.json(JsonMap.fail("Customer " + customerId + " not found").with("token", "0"));
        }
        return Reply.json(JsonMap.success(account.copies + " copies left")
                .with("token", String.valueOf(account.copies)));
    }

    /**
     * POST uploadProfileImage.php, form custid, photo. The app sends the picture as a data URL,
     * "data:image/png;base64,...". The bytes are kept in memory and served back by GET under
     * PROFILE_IMAGES; "data" answers their URL (service.json's avatar_base_url, else the host
     * the upload went to). A refused upload answers the picture URL the customer already has,
     * because the app stores "data" whatever the state.
     */
    private Reply uploadProfileImage(Request request) throws Exception {
        String customerId = request.param("custid").trim();
        String photo = request.param("photo").trim();
        String mismatch = otherCustomersSession(request, customerId);
        if (mismatch != null) {
            return Reply.json(JsonMap.fail(mismatch).with("data", ""));
        }
        Accounts.Account known = store.read("accounts", Accounts.class).byId(customerId);
        if (known == null) {
            return Reply.json(JsonMap.fail("Customer " + customerId + " not found").with("data", ""));
        }
        String payload = photo;
        if (photo.startsWith("data:")) {
            int comma = photo.indexOf(',');
            payload = comma < 0 ? "" : photo.substring(comma + 1);
        }
        if (payload.isEmpty()) {
            return Reply.json(JsonMap.fail("No image received").with("data", known.profileImage));
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(payload.getBytes(StandardCharsets.US_ASCII));
        } catch (IllegalArgumentException e) {
            return Reply.json(JsonMap.fail("The image is not valid base64").with("data", known.profileImage));
        }
        String[] kind = imageKind(bytes);
        if (kind == null) {
            return Reply.json(JsonMap.fail("The image is not a PNG, JPEG, GIF or WebP picture").with("data", known.profileImage));
        }
        String path = PROFILE_IMAGES + customerId + "_" + shortHash(bytes) + "." + kind[1];
        store.putUpload(path, kind[0], bytes);
        String base = ServiceSettings.of(store).avatarBaseUrl;
        if (base.isEmpty()) {
            base = request.baseUrl();
        }
        String url = base.replaceAll("/+$", "") + path;
        return Reply.json(store.update("accounts", Accounts.class, accounts -> {
            Accounts.Account account = accounts.byId(customerId);
            if (account == null) {
                return JsonMap.fail("Customer " + customerId + " not found").with("data", "");
            }
            account.profileImage = url;
            return JsonMap.success("Profile image uploaded").with("data", url);
        }));
    }

    /** {content type, file extension} from the first bytes, or null when not a known picture. */
    private static String[] imageKind(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new String[]{"image/png", "png"};
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return new String[]{"image/jpeg", "jpg"};
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return new String[]{"image/gif", "gif"};
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return new String[]{"image/webp", "webp"};
        }
        return null;
    }

    private static String shortHash(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            hex.append(String.format("%02x", digest[i]));
        }
        return hex.toString();
    }

    /** GET of an uploaded profile picture. */
    private Reply profileImage(Request request) {
        DataStore.StoredFile file = store.upload(request.path);
        if (file == null) {
            return Reply.text(404, "No such picture: " + request.path);
        }
        return Reply.bytes(file.contentType, file.bytes);
    }
}
