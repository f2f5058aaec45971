/*
 * Keeps the Twitter OAuth token, the token secret and the username in app preferences through
 * MyPrefManager, under the numeric keys 25, 26 and 27. storeAccessToken and resetAccessToken write
 * the same three keys, the latter writing null to each.
 */
package com.melvafen.pack7.twitterlogin;

import android.content.Context;

import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;

import twitter4j.auth.AccessToken;

public class TwitterSession {

    private Context mContext;

    public TwitterSession(Context context) {
        mContext = context;
    }

    public void storeAccessToken(AccessToken accessToken, String username) {
        MyPrefManager.saveData(mContext, 25, accessToken.getToken());
        MyPrefManager.saveData(mContext, 26, accessToken.getTokenSecret());
        MyPrefManager.saveData(mContext, 27, username);
        Logger.logger(getUsername());
    }

    public void resetAccessToken() {
        MyPrefManager.saveData(mContext, 25, null);
        MyPrefManager.saveData(mContext, 26, null);
        MyPrefManager.saveData(mContext, 27, null);
    }

    public String getUsername() {
        return (String) MyPrefManager.getData(mContext, 27);
    }

    public AccessToken getAccessToken() {
        String token = (String) MyPrefManager.getData(mContext, 25);
        String tokenSecret = (String) MyPrefManager.getData(mContext, 26);
        // Both token and secret must be stored; if either is missing, null is returned instead of
        // a partial AccessToken.
        if (token != null && tokenSecret != null) {
            return new AccessToken(token, tokenSecret);
        } else {
            return null;
        }
    }

}
