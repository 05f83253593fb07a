/*
 * Turns each push message's data payload into an action chosen by its moduleName field. The action
 * is one of these: clearing local cart and master data, forcing a logout by resetting stored
 * session keys, or posting a notification for a feedback request, an agent assignment, a promotion
 * or a support-ticket reply. onMessageReceived hands the payload map to sendNotification and
 * catches any exception from it, so a malformed payload is logged and nothing is shown. The two
 * reset cases restart BookingActivity in a fresh task. The notification cases build a
 * PendingIntent, post on the shared AllNotifications channel and take a timed wake lock. A payload
 * with no moduleName, or an unknown one, does nothing.
 */
package com.norvevo.timesaverz.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.JobData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    private static final String TAG = FcmListenerService.class.getSimpleName();
    /**
     * Request code for the promotional PendingIntents. The job and ticket notifications use their
     * notification IDs as request codes, so each one keeps its own extras.
     */
    private final int PROMO_ID = 1;

    /**
     * Only the data map is read. Among the exceptions caught here is NumberFormatException, thrown
     * when jobID or entryID is not a decimal int; in that case no notification is posted.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            sendNotification(remoteMessage.getData());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The branches are tested in order and at most one runs. moduleName is compared ignoring case,
     * so clearData and CLEARDATA both match.
     */
    private void sendNotification(Map<String,String> data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Wipes locally cached data and then restarts the app's main screen so it reloads from a
        // clean state.
        if(data.containsKey("moduleName") && data.get("moduleName").equalsIgnoreCase("clearData")) {
            try {
                TimeSaverzApplication.clearCartAndCustomisations();
            } catch (SQLException e) {
                Log.e(TAG, ""+e.getMessage(), e);
            }

            // Each clear has its own try, so a database error in the cart clear does not stop the
            // master tables from being cleared.
            try {
                TimeSaverzApplication.clearMasterDataTables();
            } catch (SQLException e) {
                Log.e(TAG, ""+e.getMessage(), e);
            }

            Intent intent = new Intent(getApplicationContext(), BookingActivity.class);
            // A service is not an activity, so NEW_TASK is needed to start one; CLEAR_TASK removes
            // any activities already open so none keep showing stale data.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if(data.containsKey("moduleName") && data.get("moduleName").equalsIgnoreCase("forcedLogout")) {
            // Same preferences file as the rest of the app, so the reset below is seen by every
            // screen that reads these keys.
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.shared_preferences), MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            // Resets the session keys to logged-out values. userID becomes "0", the same default
            // InstanceIDService sends when no user is stored, and the pay-now flag goes back to
            // true.
            editor.putBoolean("LoggedIn", false);
            editor.putString("userID", "0");
            editor.putString("userMobileNumber", "");
            editor.putString("userFullName", "");
            editor.putString("userEmailAddress", "");
            editor.putBoolean("userAllowPayNowFlag", true);
            editor.putInt("selectedUserAreaID", 0);
            editor.putString("selectedUserAddress", "");
            editor.putInt("selectedAddressID", 0);
            editor.putString("selectedFormattedAddress", "");
            editor.putString("userProfilePicture", "");
            // apply changes the in-memory values at once and writes to disk later, so
            // BookingActivity, started next, already reads the logged-out state.
            editor.apply();

            Intent intent = new Intent(getApplicationContext(), BookingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if(data.containsKey("moduleName") && data.get("moduleName").equalsIgnoreCase("showFeedbackScreen")) {
            Intent intent_in_gen = new Intent(this,BookingActivity.class);

            String title = data.get("title");
            String message = "";

            // The job is rebuilt from flat payload fields and passed as JSON under the JobData
            // extra; the job time is set blank.
            JobData jobData = new JobData();
            jobData.setJobID(data.get("jobID"));
            jobData.setSubcategoryName(data.get("subcategoryName"));

            String jobDate = data.get("jobDate");

            message = data.get("message");

            jobData.setJobDate(jobDate);
            jobData.setJobTime("");
            jobData.setIconID(data.get("iconID"));
            jobData.setWorkerName(data.get("workerName"));
            jobData.setWorkerType(data.get("workerType"));
            jobData.setWorkerID(data.get("workerID"));

            // jobID must parse as an int, because it serves as the NotificationId extra, the
            // request code and the notification ID. For example, jobID 4521 posts notification
            // 4521; a second message for job 4521 replaces it, while one for another job is shown
            // alongside it.
            intent_in_gen.putExtra("NotificationId", Integer.parseInt(jobData.getJobID()));
            intent_in_gen.putExtra("JobData", new Gson().toJson(jobData));
            intent_in_gen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


            // The job ID, under which the notification is posted, is the request code, so each
            // job's notification opens that job.
            PendingIntent pendingIntent_in_gen = PendingIntent.getActivity(this, Integer.parseInt(jobData.getJobID()), intent_in_gen, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notBuilder_in_gen;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists only updates its name, so calling
                // this on every message is harmless; on Android O and later a notification without
                // a channel is not shown.
                NotificationChannel mChannel = new NotificationChannel("AllNotifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(mChannel);
                notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

            } else {
                // Before Android O there are no channels, so the builder is made without one.
                notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext());
            }

            // On Android O and later, the lights, vibration and sound defaults are governed by the
            // channel's settings rather than by setDefaults.
            NotificationCompat.Builder x = notBuilder_in_gen
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setStyle(
                            new NotificationCompat.BigTextStyle().bigText(
                                    message))
                    .setDefaults(
                            NotificationCompat.DEFAULT_LIGHTS
                                    | NotificationCompat.DEFAULT_VIBRATE
                                    | NotificationCompat.DEFAULT_SOUND)
                    .setContentText(message);

            // Lollipop and later get the push_notif_icon drawable tinted with the app's yellow;
            // older versions get icon_push.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                x.setSmallIcon(R.drawable.push_notif_icon);
                x.setColor(ContextCompat.getColor(getApplicationContext(), R.color.yellowBackground));
            } else {
                x.setSmallIcon(R.drawable.icon_push);
            }

            x.setContentIntent(pendingIntent_in_gen);

            notificationManager.notify(Integer.parseInt(jobData.getJobID()), x.build());
            // Hold a wake lock for 15 seconds.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            // Acquiring with a timeout makes the lock release itself after the timeout, so no
            // release call is needed.
            wl.acquire(15000);
        } else if (data.containsKey("moduleName") && data.get("moduleName").equalsIgnoreCase("agentAssigned")) {
            // Unlike the feedback branch, no job data is attached; the tap carries only the
            // fromActivity marker and the job ID.
            Intent intent_in_gen = new Intent(this,BookingActivity.class);

            String title = data.get("title");
            String message = data.get("message");
            String jobId = data.get("jobID");
            intent_in_gen.putExtra("fromActivity", "MyJobsLogin");
            // The same parse as in the feedback branch: a non-numeric jobID throws here, before
            // anything is posted.
            intent_in_gen.putExtra("NotificationId", Integer.parseInt(jobId));
            intent_in_gen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


            // As in the feedback branch, the job ID is the request code.
            PendingIntent pendingIntent_in_gen = PendingIntent.getActivity(this, Integer.parseInt(jobId), intent_in_gen, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notBuilder_in_gen;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("AllNotifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(mChannel);
                notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

            } else {
                notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext());
            }

            NotificationCompat.Builder x = notBuilder_in_gen
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setStyle(
                            new NotificationCompat.BigTextStyle().bigText(
                                    message))
                    .setDefaults(
                            NotificationCompat.DEFAULT_LIGHTS
                                    | NotificationCompat.DEFAULT_VIBRATE
                                    | NotificationCompat.DEFAULT_SOUND)
                    .setContentText(message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                x.setSmallIcon(R.drawable.push_notif_icon);
                x.setColor(ContextCompat.getColor(getApplicationContext(), R.color.yellowBackground));
            } else {
                x.setSmallIcon(R.drawable.icon_push);
            }

            x.setContentIntent(pendingIntent_in_gen);

            notificationManager.notify(Integer.parseInt(jobId), x.build());
            // Hold a wake lock for 15 seconds.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wl.acquire(15000);
        } else if (data.containsKey("moduleName") && data.get("moduleName").equalsIgnoreCase("promotionalMessage")) {

            String title = data.get("title");
            String message = data.get("message");
            String promoTitle = data.get("promotionTitle");
            String promoMessage = data.get("promotionText");
            String serviceUrl = data.get("serviceURL");

            String bannerImage = data.get("imageURL");
            String ctaTitle = data.get("ctaTitle");

            // An absent showRemindMe becomes an empty string, so the extra is always a non-null
            // string.
            String showRemindMe;
            if (data.get("showRemindMe") != null){
                showRemindMe = data.get("showRemindMe");
            }else{
                showRemindMe = "";
            }

            Intent intent_in_gen = null;

            // A serviceURL containing "blog" anywhere opens in whatever app views that URL; any
            // other value, or none, opens BookingActivity. The promo extras below are attached in
            // both cases.
            if(serviceUrl != null && !serviceUrl.isEmpty() && serviceUrl.contains("blog")) {
                intent_in_gen = new Intent(Intent.ACTION_VIEW);
                intent_in_gen.setData(Uri.parse(serviceUrl));
            } else {
                intent_in_gen = new Intent(this,BookingActivity.class);
            }

            // Set by exactly one of the three paths below: picture with banner, text after a
            // failed banner, or text with no banner.
            NotificationCompat.Builder x = null;

            if(bannerImage != null && !bannerImage.equalsIgnoreCase("")) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + message + "\nDownload the Sample Services app now\nhttp://app.example/get");

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(message);

                // The banner is downloaded before posting. Any failure here, including bad URL
                // syntax or an undecodable image, goes to the catch below, which builds a
                // text-only notification instead, so a broken banner never drops the promotion.
                try {
                    URL url = new URL(bannerImage);
                    InputStream imageStream = (InputStream)url.getContent();
                    Bitmap image;
                    try {
                        image = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        // The finally closes the stream even when decoding throws.
                        imageStream.close();
                    }
                    // decodeStream returns null for data it cannot decode; throwing turns that
                    // into the text fallback.
                    if (image == null) {
                        throw new IOException("Image could not be decoded");
                    }
                    bigPictureStyle.bigPicture(image);

                    intent_in_gen.putExtra("NotificationId", 999);
                    intent_in_gen.putExtra("PromoTitle", promoTitle);
                    intent_in_gen.putExtra("PromoMessage", promoMessage);
                    intent_in_gen.putExtra("ServiceURL", serviceUrl);
                    intent_in_gen.putExtra("CTATitle", ctaTitle);
                    intent_in_gen.putExtra("showRemindMe", showRemindMe);
                    // CLEAR_TOP and CLEAR_TASK together make the tap open BookingActivity on its
                    // own, with these extras, in a fresh task.
                    intent_in_gen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                    // Every promotion uses PROMO_ID as its request code. FLAG_CANCEL_CURRENT
                    // cancels any earlier matching PendingIntent and creates a new one, so the tap
                    // carries this message's extras.
                    PendingIntent pendingIntent_in_gen = PendingIntent.getActivity(this, PROMO_ID, intent_in_gen, PendingIntent.FLAG_CANCEL_CURRENT);

                    NotificationCompat.Builder notBuilder_in_gen;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel("AllNotifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                        notificationManager.createNotificationChannel(mChannel);
                        notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

                    } else {
                        notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext());
                    }

                    x = notBuilder_in_gen
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent_in_gen)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(bigPictureStyle)
                            .setDefaults(
                                    NotificationCompat.DEFAULT_LIGHTS
                                            | NotificationCompat.DEFAULT_VIBRATE
                                            | NotificationCompat.DEFAULT_SOUND);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        x.setSmallIcon(R.drawable.push_notif_icon);
                        x.setColor(ContextCompat.getColor(getApplicationContext(), R.color.yellowBackground));
                    } else {
                        x.setSmallIcon(R.drawable.icon_push);
                    }
                } catch (Exception e) {
                    // This fallback repeats the success path's intent and extras exactly, changing
                    // only the style to big text.
                    Log.e(TAG, " " + e.getMessage(), e);

                    intent_in_gen.putExtra("NotificationId", 999);
                    intent_in_gen.putExtra("PromoTitle", promoTitle);
                    intent_in_gen.putExtra("PromoMessage", promoMessage);
                    intent_in_gen.putExtra("ServiceURL", serviceUrl);
                    intent_in_gen.putExtra("CTATitle", ctaTitle);
                    intent_in_gen.putExtra("showRemindMe", showRemindMe);
                    intent_in_gen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent pendingIntent_in_gen = PendingIntent.getActivity(this, PROMO_ID, intent_in_gen, PendingIntent.FLAG_CANCEL_CURRENT);

                    NotificationCompat.Builder notBuilder_in_gen;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel("AllNotifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                        notificationManager.createNotificationChannel(mChannel);
                        notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

                    } else {
                        notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext());
                    }

                    x = notBuilder_in_gen
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent_in_gen)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(
                                    message))
                            .setDefaults(
                                    NotificationCompat.DEFAULT_LIGHTS
                                            | NotificationCompat.DEFAULT_VIBRATE
                                            | NotificationCompat.DEFAULT_SOUND);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        x.setSmallIcon(R.drawable.push_notif_icon);
                        x.setColor(ContextCompat.getColor(getApplicationContext(), R.color.yellowBackground));
                    } else {
                        x.setSmallIcon(R.drawable.icon_push);
                    }
                }
            } else {
                // No banner was supplied, so the promotion is built with big text from the start.
                intent_in_gen.putExtra("NotificationId", 999);
                intent_in_gen.putExtra("PromoTitle", promoTitle);
                intent_in_gen.putExtra("PromoMessage", promoMessage);
                intent_in_gen.putExtra("ServiceURL", serviceUrl);
                intent_in_gen.putExtra("CTATitle", ctaTitle);
                intent_in_gen.putExtra("showRemindMe", showRemindMe);
                intent_in_gen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent pendingIntent_in_gen = PendingIntent.getActivity(this, PROMO_ID, intent_in_gen, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder notBuilder_in_gen;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("AllNotifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                    notificationManager.createNotificationChannel(mChannel);
                    notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

                } else {
                    notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext());
                }

                x = notBuilder_in_gen
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent_in_gen)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(
                                message))
                        .setDefaults(
                                NotificationCompat.DEFAULT_LIGHTS
                                        | NotificationCompat.DEFAULT_VIBRATE
                                        | NotificationCompat.DEFAULT_SOUND);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    x.setSmallIcon(R.drawable.push_notif_icon);
                    x.setColor(ContextCompat.getColor(getApplicationContext(), R.color.yellowBackground));
                } else {
                    x.setSmallIcon(R.drawable.icon_push);
                }
            }


            // All promotions post under the fixed ID 999, so a newer promotion replaces the one
            // still showing.
            notificationManager.notify(999, x.build());

            // Hold a wake lock for 15 seconds.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Notication");
            wl.acquire(15000);
        } else if (data.containsKey("moduleName") && data.get("moduleName").equalsIgnoreCase("supportTickets")) {
            // Support-ticket replies carry the ticket's identifiers so that BookingActivity can
            // open that ticket.
            Intent intent_in_gen = new Intent(this,BookingActivity.class);

            String title = data.get("title");
            String message = data.get("message");

            String ticketID = data.get("ticketID");
            String ticketName = data.get("ticketName");
            String ticketQuestion = data.get("ticketQuestion");
            String entryID = data.get("entryID");

            // The NotificationId extra is fixed at 998, while the posted notification and the
            // request code both use entryID.
            intent_in_gen.putExtra("NotificationId", 998);
            intent_in_gen.putExtra("ticketID", ticketID);
            intent_in_gen.putExtra("ticketName", ticketName);
            intent_in_gen.putExtra("ticketQuestion", ticketQuestion);
            intent_in_gen.putExtra("entryID", entryID);
            intent_in_gen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


            // The entry ID, under which the notification is posted, is the request code, so the
            // tap carries this ticket's extras.
            PendingIntent pendingIntent_in_gen = PendingIntent.getActivity(this, Integer.parseInt(entryID), intent_in_gen, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notBuilder_in_gen;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("AllNotifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(mChannel);
                notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

            } else {
                notBuilder_in_gen = new NotificationCompat.Builder(getApplicationContext());
            }

            NotificationCompat.Builder x = notBuilder_in_gen
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setStyle(
                            new NotificationCompat.BigTextStyle().bigText(
                                    message))
                    .setDefaults(
                            NotificationCompat.DEFAULT_LIGHTS
                                    | NotificationCompat.DEFAULT_VIBRATE
                                    | NotificationCompat.DEFAULT_SOUND)
                    .setContentText(message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                x.setSmallIcon(R.drawable.push_notif_icon);
                x.setColor(ContextCompat.getColor(getApplicationContext(), R.color.yellowBackground));
            } else {
                x.setSmallIcon(R.drawable.icon_push);
            }

            x.setContentIntent(pendingIntent_in_gen);

            // entryID must parse as an int. For example, replies with entryIDs 12 and 13 show as
            // two notifications, and a repeat of 12 replaces the first.
            notificationManager.notify(Integer.parseInt(entryID), x.build());
            // Hold a wake lock for 15 seconds.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wl.acquire(15000);
        }
    }
}
