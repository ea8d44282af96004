package com.sylevo.crushtheblock;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FCM {

    private MainActivity activity;

    public FCM(MainActivity activity){
        this.activity = activity;
    }

    /**
     * data is JSON like {"topic":"news"}. A missing key throws JSONException back to the caller.
     */
    public void subscribe(String data) throws JSONException {
        String topic = new JSONObject(data).getString("topic");
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
    public void unsubscribe(String data) throws JSONException {
        String topic = new JSONObject(data).getString("topic");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
    /**
     * Returns "true" or "false", and "false" until an agreement has been stored.
     */
    public String getPushMessageAgreement(){
        SharedPreferences pref = activity.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
        Boolean b = pref.getBoolean("isPushMessage", false);
        return b.toString();
    }
    public void setPushMessageAgreement(String data){
        try {
            // Only "true", in any letter case, counts as agreement. Any other text stores false.
            Boolean agreement = Boolean.parseBoolean(new JSONObject(data).getString("agreement"));
            SharedPreferences pref = activity.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("isPushMessage", agreement);
            String msg = agreement ? "동의" : "거부";
            // The "ad" topic subscription follows the stored agreement.
            if(agreement) {
                FirebaseMessaging.getInstance().subscribeToTopic("ad");
            }
            else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ad");
            }

            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy년 MM월 dd일");
            String dateString = formatter.format(currentTime);
            String message = String.format("[%s] 광고성 앱 알림이 수신%s로 변경되었습니다. (%s)", activity.getString(R.string.game_name), msg, dateString);

            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            // The value is written synchronously after the toast. A JSONException above leaves
            // both the preference and the subscription unchanged.
            edit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
