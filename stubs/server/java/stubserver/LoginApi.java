/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the sign-in, user and family calls (issue 3).
 */
package stubserver;

class LoginApi {
    static void register(StubServer server) {
        // filled by issue 3
    }
}
