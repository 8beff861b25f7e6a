// Stand-in for the app's backend: the service.json data file.
package stubserver;

/**
 * Server-wide settings (service.json): the maintenance flag the device check reports, the device
 * limit per customer, how long a signed-in session lasts, and the URLs built into answers.
 */
final class ServiceSettings {

    /** "true" or "false", as text, the way the device check answers it. */
    String maintenance = "false";

    /** Devices one customer may have signed in at once; 0 for no limit. */
    int maxDevicesPerCustomer;

    /** Lifetime of a signed-in session in seconds; 0 for no expiry. */
    long sessionLifetimeSeconds;

    /** Where uploaded profile pictures are served from; empty: the host the upload went to. */
    String avatarBaseUrl = "";

    /** The customer's subscription page; "{custid}" is replaced by the customer id. */
    String subscriptionUrl = "";

    static ServiceSettings of(DataStore store) {
        return store.has("service") ? store.read("service", ServiceSettings.class) : new ServiceSettings();
    }
}
