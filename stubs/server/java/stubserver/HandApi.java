/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the hand detail, recipe and basket calls (issue 5).
 */
package stubserver;

class HandApi {
    static void register(StubServer server) {
        // filled by issue 5
    }
}
