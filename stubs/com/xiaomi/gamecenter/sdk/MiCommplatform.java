// Stand-in for Xiaomi's game-center SDK (no registry serves it; sign-in is not rebuilt):
// the login signs nobody in and says so, the exit answers that the user chose to exit.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

public class MiCommplatform {
    public static final int LOGIN_NOT_SIGNED_IN = -1;
    public static final int EXIT_CONFIRMED = 10001;

    private static final MiCommplatform s_instance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return s_instance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(LOGIN_NOT_SIGNED_IN);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CONFIRMED);
    }
}
