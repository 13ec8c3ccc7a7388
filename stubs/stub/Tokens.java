package stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in support: the access and refresh tokens that the sign-in stand-in issued, and whose they
 * are, so that the backend and mail stand-ins can check the tokens they are sent.
 */
public class Tokens {
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();

    public static synchronized String[] issue(String user) {
        String access = "access-" + UUID.randomUUID();
        String refresh = "refresh-" + UUID.randomUUID();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        return new String[]{access, refresh};
    }

    /** The user an access token was issued to, or null. */
    public static synchronized String userOf(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    /** The user a refresh token was issued to, or null. */
    public static synchronized String userOfRefresh(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.get(refreshToken);
    }
}
