package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;

//小米的登录和广告
public class myPlayableMi extends myPlayable {
    public static myPlayableMi s_pInstance = null;

    public interface LoginComplete {
        void OnComplete();
    }

    //小米登录，无论结果如何，登录流程结束后都在UI线程回调，游戏继续
    public static void Login(final Activity act, final LoginComplete complete) {
        MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code) {
                Log.i("mi", "login finished, code " + code);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        complete.OnComplete();
                    }
                });
            }
        });
    }

    public void requestRewardedVideo() {
    }

    public void requestFullscreenVideo() {
    }
}
