/*
 * Holds the server base address, the relative paths for magazine details and sections, and an
 * authorization preference key.
 */
package my.fireworks.pdfinteractive.utils;

public class HttpConstants {
    public static String URL_BASE = "http://publisher.example";
    public static String URL_ARTICLES = "/epaper/e-commerce/api_v3/magazine_details.php";
    public static String URL_SECTIONS = "/epaper/e-commerce/api_v3/magazine_sections.php";

    public static final String PREF_AUTHORIZATION = "authbearer";
}
