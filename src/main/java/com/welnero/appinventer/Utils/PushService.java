/*
 * Receives Firebase data messages, copies their fields into the service, and posts one
 * notification per message. showNotification picks the tap target from activity: "Player" opens
 * Splash with a watch URI built from slug, "openUrl" opens url in a viewer, "update" records a
 * flag and subscribes to a topic before opening Splash, and anything else opens Splash. When an
 * image URL is present, the picture is downloaded for a big-picture layout; otherwise the body is
 * shown as big text. Notification ids are kept in preferences so that each message gets its own
 * id.
 */
package com.welnero.appinventer.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welnero.appinventer.Activities.Splash;
import com.welnero.appinventer.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class PushService extends FirebaseMessagingService {

    /**
     * onMessageReceived sets these fields and showNotification then reads them, so they must be
     * assigned before that call; a missing key leaves the field null.
     */
    public String title="",body="",activity="",imgUrl="",slug="",url="";

    @Override
    public void onNewToken(String s) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Any exception, including one thrown while the notification is being built, is printed
        // and swallowed, so that message shows no notification.
        try{
            title = message.getData().get("title");
            body = message.getData().get("body");
            activity= message.getData().get("activity");
            imgUrl=message.getData().get("imgUrl");
            slug=message.getData().get("slug");
            url=message.getData().get("url");
            showNotification();
        }catch (Exception e){e.printStackTrace();}
    }

    public final void showNotification() {
        SharedPreferences sharedPreferences =getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // This reads the id used by the previous notification, and it is 1 if none has been stored
        // yet.
        int notId = sharedPreferences.getInt("notId",1);
        Intent intent;
        // The activity value is compared with null checks first, because getData().get returns
        // null for a key that is absent.
        if(activity!=null && activity.equals("Player"))
        {intent =new Intent(this, Splash.class);
            intent.setData(Uri.parse("https://streams.example/watch/"+slug));}
        else if(activity!=null && activity.equals("openUrl")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
            else if(activity!=null && activity.equals("update"))
        {getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isUpdateAvailable",true).apply();
            FirebaseMessaging.getInstance().subscribeToTopic("oldVersion");
            intent =new Intent(this, Splash.class);}
         else
            intent = new Intent(this,Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Every notification uses request code 0, and FLAG_ONE_SHOT allows the pending intent to
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager manager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder  notificationBuilder;
        // From Android O onward a notification must name a channel, so channel "1" is created
        // before the builder that refers to it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel("1", "CricPK", NotificationManager.IMPORTANCE_HIGH);
            Objects.requireNonNull(manager).createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),notificationChannel.getId());
        }
        else
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),(String) null);

        if (imgUrl!=null && !imgUrl.equals(""))
        {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            NotificationCompat.BigPictureStyle rectyle = new NotificationCompat.BigPictureStyle();
            // download the image shown in the expanded notification
            Bitmap bitmap = null;
            // The picture is downloaded on the thread that runs this method; if the download
            // fails, bitmap stays null and the notification is still posted.
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                conn.setDoInput(true);
                conn.connect();
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            rectyle.bigPicture(bitmap);
            notificationBuilder.setStyle(rectyle);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);

        } else{
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification);
            notificationBuilder.setContentTitle(title);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(body);
            notificationBuilder.setStyle(bigText);
            notificationBuilder.setContentText(body);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);}

        // Ids above 1073741824 wrap to 0 before the increment, so the next id is 1; otherwise a
        // stored 5 becomes 6, and the first message ever uses 2.
        notId = notId>1073741824 ? 0 : notId;
        ++notId;
        Objects.requireNonNull(manager).notify(notId, notificationBuilder.build());
        // The new id is saved after notify, so the next message gets a fresh id instead of
        // replacing this notification.
        getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("notId",notId).apply();
    }



}
