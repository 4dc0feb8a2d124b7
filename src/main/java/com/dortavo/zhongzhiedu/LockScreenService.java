/*
 * Shows a foreground notification with playback controls for a course audio player that the caller
 * already owns. startAction stores the caller's MediaPlayer, CheckBox and course in static fields,
 * then starts the service. onCreate registers a receiver for the notification's button broadcasts,
 * and each start redraws the notification from those fields. Button taps arrive at the inner
 * receiver, which seeks the shared player or sets the checkbox, then redraws. The fields must be
 * set before the service starts, because building the notification reads the player state and the
 * course name and teacher at once.
 */
package com.dortavo.zhongzhiedu;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.dortavo.zhongzhiedu.model.bean.CourseContentBean;
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity;
import com.mirivo.okhttplib.utils.Mirivo;

/**
 * 锁屏音频服务
 */
public class LockScreenService extends Service {

    /**
     * The same id is used to post, replace, cancel and stop the foreground notification, so there
     * is only ever one of it.
     */
    private static final int NOTIFICATION_ID = 10001;
    /**
     * These action strings are set on the notification buttons through getClickPending and listed
     * in the receiver's filter; a button works only if both sides use the same string.
     */
    private static final String IMUSIC_INTENT_ACTION_CLICK_ROOT_VIEW = "IMUSIC_INTENT_ACTION_CLICK_ROOT_VIEW";
    private static final String IMUSIC_INTENT_ACTION_CLICK_LAST = "IMUSIC_INTENT_ACTION_CLICK_LAST";
    private static final String IMUSIC_INTENT_ACTION_CLICK_NEXT = "IMUSIC_INTENT_ACTION_CLICK_NEXT";
    private static final String IMUSIC_INTENT_ACTION_CLICK_PAUSE = "IMUSIC_INTENT_ACTION_CLICK_PAUSE";
    private static final String IMUSIC_INTENT_ACTION_CLICK_CLOSE = "IMUSIC_INTENT_ACTION_CLICK_CLOSE";

    /**
     * Kept static so onDestroy can unregister the instance that registerClick created.
     */
    private static HeadsetBroadcastReceiver mHeadsetBroadcastReceiver;// 接收器
    /**
     * Shared with the caller's screen: the receiver seeks it and the notification reads isPlaying
     * from it.
     */
    private static MediaPlayer mediaPlayer;
    private static CheckBox mCheckbox;
    private static CourseContentBean mCourseContentBean;


    /**
     * The references must be stored before startService, since onCreate and onStartCommand build
     * the notification from them right away. Calling this again while the service runs replaces
     * the fields and goes only through onStartCommand.
     */
    public static void startAction(Context context, MediaPlayer mediaPlayer, CheckBox checkBox,CourseContentBean mCourseContentBean) {
        LockScreenService.mediaPlayer = mediaPlayer;
        LockScreenService.mCheckbox = checkBox;
        LockScreenService.mCourseContentBean = mCourseContentBean;
        Intent intent = new Intent(context, LockScreenService.class);
        context.startService(intent);
    }

    public static void stopAction(Context context) {
        Intent intent = new Intent(context, LockScreenService.class);
        context.stopService(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 进行通知的展示
        showNotification();
        // Not recreated after the system kills it: the player and course it shows are gone with
        // the process.
        return START_NOT_STICKY;
    }

    /**
     * On the first start the notification is posted here and again in onStartCommand; the shared
     * id means the second post replaces the first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 注册点击事件
        registerClick();
        showNotification();
    }

    /**
     * 注册点击事件
     */
    private void registerClick() {
        // Registered before the notification is shown, so the buttons already have a listener on
        // the first draw.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IMUSIC_INTENT_ACTION_CLICK_ROOT_VIEW);
        intentFilter.addAction(IMUSIC_INTENT_ACTION_CLICK_LAST);
        intentFilter.addAction(IMUSIC_INTENT_ACTION_CLICK_NEXT);
        intentFilter.addAction(IMUSIC_INTENT_ACTION_CLICK_PAUSE);
        intentFilter.addAction(IMUSIC_INTENT_ACTION_CLICK_CLOSE);
        mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
        registerReceiver(mHeadsetBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationUtils.cancel(NOTIFICATION_ID);
        // 移除前台服务
        try {
            // Uses the int overload from API 24 and the boolean one before it; a RuntimeException
            // is only logged so that teardown goes on to unregister the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(NOTIFICATION_ID);
            } else {
                stopForeground(true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Drops the static reference to the caller's player; the player itself is not stopped or
        // released here.
        mediaPlayer = null;
        unregisterReceiver(mHeadsetBroadcastReceiver);
    }

    /*
     * 点击控制栏的按钮广播接收器
     */
    private class HeadsetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case IMUSIC_INTENT_ACTION_CLICK_LAST:
                    // Steps back 10,000 ms. From 25,000 ms it seeks to 15,000 ms; from 4,000 ms
                    // the value -6,000 is passed to MediaPlayer as it is.
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
                    break;
                case IMUSIC_INTENT_ACTION_CLICK_NEXT:
                    // Steps forward 10,000 ms, for example from 25,000 ms to 35,000 ms.
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
                    break;
                case IMUSIC_INTENT_ACTION_CLICK_PAUSE:
                    // The checkbox is set to the opposite of the current playback state; the
                    // redraw below then picks the play or pause icon from mediaPlayer.isPlaying().
                    if (mediaPlayer.isPlaying()) {
                        mCheckbox.setChecked(false);
                    } else {
                        mCheckbox.setChecked(true);
                    }
                    showNotification();
                    break;
                case IMUSIC_INTENT_ACTION_CLICK_CLOSE:
                    // Close removes the notification and leaves the foreground state, but neither
                    // the service nor the player is stopped.
                    NotificationUtils.cancel(NOTIFICATION_ID);
                    // 移除前台服务
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            stopForeground(NOTIFICATION_ID);
                        } else {
                            stopForeground(true);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void showNotification() {
        // When notifications are off, nothing is posted; a toast is shown and the app's system
        // details page is opened instead.
        if (NotificationUtils.areNotificationsEnabled()) {
            // The channel takes the app name as its id and name, with high importance; the
            // consumer fills in the builder and then promotes the service with the same id.
            NotificationUtils.notify(NOTIFICATION_ID, new NotificationUtils.ChannelConfig(AppUtils.getAppName(), AppUtils.getAppName(), NotificationManager.IMPORTANCE_HIGH), new Utils.Consumer<NotificationCompat.Builder>() {
                @Override
                public void accept(NotificationCompat.Builder builder) {

                    Intent notificationIntent = new Intent(Mirivo.INSTANCE.getContext(), MusicDetailsActivity.class);
                    notificationIntent.setAction(Intent.ACTION_MAIN);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Brings back the course screen that is playing instead of opening an empty one.
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and
                    // refreshes its extras on each redraw.
                    PendingIntent pendingIntent = PendingIntent.getActivity(Mirivo.INSTANCE.getContext(),
                            0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCustomContentView(getDefaultCoustomRemoteView())
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setAutoCancel(true);
                    //通知前台
                    startForeground(NOTIFICATION_ID, builder.build());
                }
            });
        } else {
            ToastUtils.showLong("请开启通知栏权限");
            // 跳转通知设置页面
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new view is built on every redraw, so the pause button icon and the texts follow the
     * player's current state and the stored course.
     */
    private RemoteViews getDefaultCoustomRemoteView() {
        RemoteViews customRemoteViews = new RemoteViews(getPackageName(), R.layout.music_notify_default_controller);
        // 设置自定义视图中的专辑封面
        Bitmap cover = BitmapFactory.decodeResource(ActivityUtils.getTopActivity().getResources(), R.drawable.ic_launcher);
        customRemoteViews.setImageViewBitmap(R.id.music_notice_def_cover, cover);
        // Shows the pause icon while playing and the play icon while paused.
        int icon_play = mediaPlayer.isPlaying() ? R.drawable.ic_music_mini_pause_noimal : R.drawable.ic_music_mini_play_noimal;
        customRemoteViews.setImageViewResource(R.id.music_notice_def_btn_pause, icon_play);
        customRemoteViews.setTextViewText(R.id.music_notice_def_title, mCourseContentBean.getName()); // 设置自定义视图中的标题
        customRemoteViews.setTextViewText(R.id.music_notice_def_subtitle, mCourseContentBean.getTeacherName()); // 设置自定义视图中的副标题
        customRemoteViews.setOnClickPendingIntent(R.id.music_notice_def_btn_last, getClickPending(IMUSIC_INTENT_ACTION_CLICK_LAST));
        customRemoteViews.setOnClickPendingIntent(R.id.music_notice_def_btn_next, getClickPending(IMUSIC_INTENT_ACTION_CLICK_NEXT));
        customRemoteViews.setOnClickPendingIntent(R.id.music_notice_def_btn_pause, getClickPending(IMUSIC_INTENT_ACTION_CLICK_PAUSE));
        customRemoteViews.setOnClickPendingIntent(R.id.music_notice_def_btn_close, getClickPending(IMUSIC_INTENT_ACTION_CLICK_CLOSE));
        return customRemoteViews;
    }

    /**
     * 获取点击信息
     *
     * @param action "IMUSIC_INTENT_ACTION_CLICK_NEXT"
     */
    private PendingIntent getClickPending(String action) {
        // An implicit broadcast that carries only the action; it reaches the receiver registered
        // in registerClick.
        Intent intent = new Intent(action);
        // All four buttons share request code 1. Their different actions keep their PendingIntents
        // apart, because intent equality compares the action.
        return PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is returned.
        return null;
    }
}
