/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the work plan and report calls (issue 6).
 */
package stubserver;

class WorkApi {
    static void register(StubServer server) {
        // filled by issue 6
    }
}
