package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import stub.Tokens;

/**
 * Stand-in for ADAL's sign-in (the identity service can't be reached here). acquireToken answers
 * at once for the user that the system property "adal.user" names, with tokens that the other
 * stand-ins accept; with no user set, or an unknown refresh token, it reports an error.
 */
public class AuthenticationContext {
    public static final String USER_PROPERTY = "adal.user";
    private static final long EXPIRES_IN = 3600;
    private final ITokenCacheStore cache;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority, ITokenCacheStore cache) {
        this.cache = cache;
    }

    public ITokenCacheStore getCache() {
        return cache;
    }

    public void setRequestCorrelationId(UUID correlationId) {
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             String loginHint, String extraQueryParameters, AuthenticationCallback<AuthenticationResult> callback) {
        answer(System.getProperty(USER_PROPERTY), callback);
    }

    public void acquireTokenByRefreshToken(String refreshToken, String clientId, AuthenticationCallback<AuthenticationResult> callback) {
        answer(Tokens.userOfRefresh(refreshToken), callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answer(String user, AuthenticationCallback<AuthenticationResult> callback) {
        if (user == null || user.isEmpty()) {
            callback.onError(new Exception("Sign-in failed: no user"));
            return;
        }
        String[] tokens = Tokens.issue(user);
        callback.onSuccess(new AuthenticationResult(tokens[0], tokens[1], EXPIRES_IN, new UserInfo(user)));
    }
}
