/*
 * Asks once whether the player agrees to messages on the "ad" topic and records the answer. Either
 * button stores isInitPushMessage as true, which keeps MainActivity from opening this screen
 * again, stores the choice in isPushMessage, subscribes to or unsubscribes from the "ad" topic,
 * shows a confirmation toast with the date and closes. Back presses are ignored, so the screen
 * closes only through a button.
 */
package com.sylevo.crushtheblock;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Notification extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Notification Agreement
        // Load FCM SharedPreferences
        SharedPreferences firebaseCloudMessaging = getSharedPreferences("pushMessage", MODE_PRIVATE);
        // Edit FCM SharedPreferences
        SharedPreferences.Editor editor = firebaseCloudMessaging.edit();

        // No Button
        TextView no = findViewById(R.id.no);
        // The underline makes the plain text view read as a link beside the card-style yes button.
        no.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        String orientation = getString(R.string.orientation);
        if(orientation.equals("landscape")) {
            ImageView imageView = findViewById(R.id.logo);
            // Change Image Weight
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // In landscape the logo's height is limited to 10% of its constraint space, and
            // requestLayout applies the change.
            lp.matchConstraintPercentHeight = 0.1f;
            imageView.requestLayout();
        }

        CardView yes = findViewById(R.id.yes);
        // commit writes synchronously before finish, so MainActivity sees isInitPushMessage on its
        // next check.
        yes.setOnClickListener(v -> {
            editor.putBoolean("isInitPushMessage", true);
            editor.putBoolean("isPushMessage", true);
            editor.commit();
            FirebaseMessaging.getInstance().subscribeToTopic("ad");

            Date data = new Date();
            // The toast text is built from the game name, the agreement word and today's date in
            // this pattern's year, month and day form.
            SimpleDateFormat format = new SimpleDateFormat("yyyy년 MM월 dd일");
            Toast.makeText(getApplicationContext(),String.format("[%s] 광고성 앱 알림이 수신%s로 변경되었습니다. (%s)", getString(R.string.game_name),"동의",format.format(data)), Toast.LENGTH_SHORT).show();
            finish();
        });

        no.setOnClickListener(v -> {
            editor.putBoolean("isInitPushMessage", true);
            editor.putBoolean("isPushMessage", false);
            editor.commit();
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ad");

            Date data = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy년 MM월 dd일");
            Toast.makeText(getApplicationContext(),String.format("[%s] 광고성 앱 알림이 수신%s로 변경되었습니다. (%s)", getString(R.string.game_name),"거부",format.format(data)), Toast.LENGTH_SHORT).show();
            finish();
        });
    }


    /**
     * Left empty so back does not close the screen without an answer.
     */
    @Override
    public void onBackPressed() {
        // BackPress Deactivate
    }
}
