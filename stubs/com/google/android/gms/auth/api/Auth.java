/*
 * Stand-in for Google sign-in, a sign-in service that needs Google Play services: its intent opens
 * nothing here, and a result succeeds only when the returned intent carries the account.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    /**
     * A plain string here, where the real constant is an Api object.
     */
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
