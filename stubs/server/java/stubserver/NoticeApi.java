/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the notice calls (issue 7).
 */
package stubserver;

class NoticeApi {
    static void register(StubServer server) {
        // filled by issue 7
    }
}
