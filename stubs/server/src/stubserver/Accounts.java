// Stand-in for the app's backend: the accounts.json data file.
package stubserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Content of accounts.json: the customers and the devices each has signed in. Requests change it
 * in memory (register, edit profile, change password, device checks); GET
 * /stub/data/accounts.json shows it as it is now.
 */
final class Accounts {

    /** Id given to the next customer who registers. */
    int nextId = 1;

    List<Account> accounts = new ArrayList<>();

    static final class Account {
        String userId = "";
        String email = "";
        /** Empty for a customer who signs in only through Facebook or Google. */
        String password = "";
        String firstName = "";
        String lastName = "";
        String gender = "";
        String phone = "";
        String address1 = "";
        String address2 = "";
        String postcode = "";
        String city = "";
        String state = "";
        /** "1" when the terms box was ticked at registration. */
        String promo = "";
        /** "1" when the newsletter box was ticked at registration. */
        String services = "";
        String fbId = "";
        String googleId = "";
        /** URL of the uploaded picture, "" when none. */
        String profileImage = "";
        /** Single-copy tokens left (copycount.php). */
        int copies;
        String registeredAt = "";
        String passwordResetRequestedAt = "";
        List<Device> devices = new ArrayList<>();

        Device device(String deviceId) {
            if (devices == null) {
                devices = new ArrayList<>();
            }
            for (Device device : devices) {
                if (device.deviceId.equals(deviceId)) {
                    return device;
                }
            }
            return null;
        }
    }

    static final class Device {
        String deviceId = "";
        /** The "type" sent by the device check that saw it last; "login" or "register" when those recorded it. */
        String type = "";
        String deviceType = "";
        String deviceOs = "";
        String storeType = "";
        String appVersion = "";
        String phoneModel = "";
        boolean isTest;
        String firstSeen = "";
        String lastSeen = "";
    }

    /** A data file may say "accounts": null; read that as no accounts. */
    private List<Account> list() {
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    Account byId(String userId) {
        for (Account account : list()) {
            if (!userId.isEmpty() && account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** E-mail addresses compare ignoring case and surrounding spaces. */
    Account byEmail(String email) {
        String wanted = email.trim();
        for (Account account : list()) {
            if (!wanted.isEmpty() && account.email.trim().equalsIgnoreCase(wanted)) {
                return account;
            }
        }
        return null;
    }

    Account byFacebook(String fbId) {
        for (Account account : list()) {
            if (!fbId.isEmpty() && account.fbId.equals(fbId)) {
                return account;
            }
        }
        return null;
    }

    Account byGoogle(String googleId) {
        for (Account account : list()) {
            if (!googleId.isEmpty() && account.googleId.equals(googleId)) {
                return account;
            }
        }
        return null;
    }

    /** Gives the account the next free id and adds it. */
    Account add(Account account) {
        int id = nextId;
        while (byId(String.valueOf(id)) != null) {
            id++;
        }
        account.userId = String.valueOf(id);
        nextId = id + 1;
        account.registeredAt = Instant.now().toString();
        list().add(account);
        return account;
    }

    /**
     * Records (or refreshes) the device for the account, taking the app's common parameters
     * (deviceType, deviceOS, storeType, appVersion, phonemodel) from the request. A device not
     * seen before is refused when the customer already has maxDevices devices (0: no limit).
     * Returns null when recorded, else the reason for refusing.
     */
    static String recordDevice(Account account, Request request, String deviceId, String type, int maxDevices) {
        if (deviceId.isEmpty()) {
            return null;
        }
        Device device = account.device(deviceId);
        String now = Instant.now().toString();
        if (device == null) {
            if (maxDevices > 0 && account.devices.size() >= maxDevices) {
                int count = account.devices.size();
                return "Device limit reached: this account is already signed in on " + count
                        + (count == 1 ? " device" : " devices") + ". Sign out on one of them first.";
            }
            device = new Device();
            device.deviceId = deviceId;
            device.firstSeen = now;
            account.devices.add(device);
        }
        device.type = type;
        device.deviceType = request.param("deviceType");
        device.deviceOs = request.param("deviceOS");
        device.storeType = request.param("storeType");
        device.appVersion = request.param("appVersion");
        device.phoneModel = request.param("phonemodel");
        device.isTest = Boolean.parseBoolean(request.param("is_test"));
        device.lastSeen = now;
        return null;
    }
}
