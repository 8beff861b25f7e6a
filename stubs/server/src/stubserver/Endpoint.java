// Stand-in for the app's backend: what one path answers.
package stubserver;

/**
 * Computes the answer to one request. Throwing answers HTTP 500 with the exception's text.
 */
@FunctionalInterface
interface Endpoint {
    Reply handle(Request request) throws Exception;
}
