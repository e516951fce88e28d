/*
 * Keeps an authentication response's data object as a JSON string. processData routes that string
 * to SocialManager by action: login, register, logout (which needs no data) or error.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class SocialLoginResponseEvent extends ResponseEvent {
    private String socialLoginJSON;

    SocialLoginResponseEvent(ResponseEvent re) {
        try {
            // Objects built by Build always have a non-null data object, so this string is
            // normally set; a null data object would leave it null for the manager calls.
            if (re.responseData != null) {
                socialLoginJSON = re.responseData.toString();
            }
            setName(re.getName());
            setType(re.getType());
            setAction(re.getAction());
            responseData = re.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for SocialLoginResponseEvent");
        switch (getAction().toLowerCase().trim()) {
            case  "login":
                SocialManager.getInstance(context).processUserLogin(socialLoginJSON);
                break;
            case  "register":
                SocialManager.getInstance(context).processUserRegister(socialLoginJSON);
                break;
            case  "logout":
                SocialManager.getInstance(context).processUserLogout();
                break;
            case  "error":
                SocialManager.getInstance(context).processUserLoginError(socialLoginJSON);
                break;
        }
    }
}
