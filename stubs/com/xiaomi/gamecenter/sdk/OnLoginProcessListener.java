// Stand-in for Xiaomi's game-center SDK: the login listener.
package com.xiaomi.gamecenter.sdk;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code);
}
