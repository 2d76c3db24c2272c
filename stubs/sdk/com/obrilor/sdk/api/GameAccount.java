// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.api;

public class GameAccount {
    private final String funUserName;
    private final int funUserType;
    private final String gameLoginId;
    private final String gameLoginPwd;

    public GameAccount(String funUserName, int funUserType, String gameLoginId, String gameLoginPwd) {
        this.funUserName = funUserName;
        this.funUserType = funUserType;
        this.gameLoginId = gameLoginId;
        this.gameLoginPwd = gameLoginPwd;
    }

    public String getFunUserName() {
        return funUserName;
    }

    public int getFunUserType() {
        return funUserType;
    }

    public String getGameLoginId() {
        return gameLoginId;
    }

    public String getGameLoginPwd() {
        return gameLoginPwd;
    }
}
