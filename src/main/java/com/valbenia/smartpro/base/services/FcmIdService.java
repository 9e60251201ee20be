/*
 * Firebase messaging service that only logs incoming data messages; on a token refresh it uploads
 * the token and the signed-in Tuya user ID to the app's server through WifiApi.sendToken. The
 * upload is skipped when the push_switch preference is off or no user ID exists, and its result is
 * ignored.
 */
package com.valbenia.smartpro.base.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valbenia.smartpro.base.bean.TokenBean;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FcmIdService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The payload is only logged; no notification is built here.
        Log.i("mytag", "Message data payload: " + message.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Defaults to on. When the switch is off, the new token is dropped and is not kept for a
        // later upload.
        boolean isNew = sharedPreferences.getBoolean("push_switch", true);
        if (!isNew) {
            return;
        }

        // Without a signed-in user the token is discarded.
        User user = TuyaHomeSdk.getUserInstance().getUser();
        if (user == null || user.getUid() == null) {
            return;
        }

        // A new client is built for each token. Retrofit rejects a base URL that does not end in
        // "/", so getApiUrl must return one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create()).build();
        WifiApi api = retrofit.create(WifiApi.class);

        // The call is asynchronous and both outcomes are ignored, so a failed upload is not
        // retried.
        api.sendToken(new TokenBean(token, user.getUid())).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }
        });

    }
}
