/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the discover calls (issue 4).
 */
package stubserver;

class DiscoverApi {
    static void register(StubServer server) {
        // filled by issue 4
    }
}
