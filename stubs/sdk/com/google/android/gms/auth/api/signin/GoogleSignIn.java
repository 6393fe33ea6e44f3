// A stand-in for Google Sign-In's GoogleSignIn (play-services-auth), not the real SDK: there is no sign-in
// service here, so no one is signed in unless a test hands an account with setAccountForTest.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (testAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(testAccount);
    }

    /** Test-only: the account the next sign-in returns (null: no one signs in). */
    public static void setAccountForTest(GoogleSignInAccount account) {
        testAccount = account;
    }
}
