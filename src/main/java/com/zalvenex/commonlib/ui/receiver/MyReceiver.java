/*
 * Handles JPush broadcasts. Every action is logged along with a dump of the intent extras, and
 * only an opened notification launches a screen. For that action the extra JSON of the push is
 * parsed into a PushModel. For a signed-in, authenticated user, the push type together with the
 * client type from PubHelper picks the target activity and its extras. Anyone else is sent to a
 * home or login screen chosen by client type alone. A private MsgNotification class can post a
 * custom-layout notification that opens ActivityCommonInput.
 */
package com.zalvenex.commonlib.ui.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.PushModel;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.ActivityHomePage;
import com.zalvenex.commonlib.ui.ActivityPhoneLogin;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.JsonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The dump is built before the action is checked, so every broadcast walks its whole
        // bundle.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The registration id is only logged; nothing here stores it.
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Read with getInt, so a missing id logs as 0.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // Without a signed-in, authenticated user the push content is ignored, and the else
            // branch below picks a screen by client type only.
            BBUser user = BBUser.getCurrentUser(BBUser.class);
            String pushJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // pushType in this JSON drives the switch below; the other fields supply ids for the
            // extras.
            PushModel pushData = (PushModel) JsonUtils.jsonToObject(pushJson, PushModel.class);
            Intent pushIntent = new Intent();
            if (user != null && user.isAuthenticated()) {

                // When a case's client-type check fails, no class is set and the intent resolves
                // to this app's own launcher activity.
                switch (pushData.getPushType()) {
                    // Type 1 sends drivers to ActivityDriverGoodsDetail and LC clients to
                    // ActivityCommon with a follow type; deliveryId is added for every client
                    // type, even when no class was set.
                    case 1:
                        if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {// 司机
                            pushIntent.setClass(context, ActivityDriverGoodsDetail.class);
                        } else if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC) {// 客户
                            pushIntent.setClass(context, ActivityCommon.class);
                            // The follow type is put as a String, so the receiving screen has to
                            // read it with getStringExtra.
                            pushIntent.putExtra("driver_follow_type", String.valueOf(161));
                        }
                        pushIntent.putExtra("deliveryId", pushData.getDeliveryId());
                        break;
                    // Type 2 opens the driver detail only for LC clients, with driver_lc set to
                    // true.
                    case 2:
                        if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC) {
                            pushIntent.setClass(context, ActivityDriverDetail.class);
                            pushIntent.putExtra("driver_lc", true);
                            pushIntent.putExtra("driverId", pushData.getDriverId());
                        }
                        break;
                    case 3:
                        if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {// 司机
                            pushIntent.setClass(context, ActivityCommon.class);
                            pushIntent.putExtra("driver_follow_type", String.valueOf(8));
                            // A two-element boolean array, false then true, passed through as
                            // given.
                            pushIntent.putExtra("activity_param", new boolean[]{false, true});
                            pushIntent.putExtra("lcId", pushData.getLcId());
                        }
                        break;
                    // Type 4 sets no class, so it always ends at the launcher activity.
                    case 4:
                        break;
                    case 5:
                        if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC) {
                            pushIntent.setClass(context, ActivityCommon.class);
                            pushIntent.putExtra("driver_follow_type", String.valueOf(13));
                            pushIntent.putExtra("activity_param", new boolean[]{false, true});
                            pushIntent.putExtra("entId", pushData.getEntId());
                        }
                        break;
                    // Type 6 is the only numbered case without a client-type check.
                    case 6:
                        pushIntent.setClass(context, ActivityCommon.class);
                        pushIntent.putExtra("driver_follow_type", String.valueOf(3));
                        break;
                    case 7:
                        // Type 7 applies to both LC and company clients.
                        if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC || PubHelper.getClientType() == BenbenApplication.clientType.AppCompany) {// 客户
                            pushIntent.setClass(context, ActivityCommon.class);
                            pushIntent.putExtra("driver_follow_type", String.valueOf(12));
                            pushIntent.putExtra("deliveryId", pushData.getDeliveryId());

                        }
                        break;
                    case 8:
                        if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {// 司机
                            pushIntent.setClass(context, ActivityDriverGoodsDetail.class);
                            // Drivers get the same screen as type 1, with is_received set to true.
                            pushIntent.putExtra("is_received", true);
                            pushIntent.putExtra("deliveryId", pushData.getDeliveryId());
                        }
                        break;
                    // Unknown push types open the home page for the client type; the inner switch
                    // has no default, so any other client type leaves no class set.
                    default:
                        BenbenApplication.clientType tempClient = PubHelper.getClientType();
                        switch (tempClient) {
                            case AppDriver:
                                pushIntent.setClass(context, ActivityDriverHomePage.class);
                                break;
                            case AppLC:
                                pushIntent.setClass(context, ActivityHomePage.class);
                                break;
                            case AppCompany:
                                pushIntent.setClass(context, ActivityCompanyHomePage.class);
                                break;
                        }
                        break;
                }
                // When a class was set above, the explicit component chooses the target and these
                // launcher fields do not narrow it.
                pushIntent.setAction(Intent.ACTION_MAIN);
                pushIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                pushIntent.setPackage(context.getPackageName());
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                // removes activities above an existing instance of the target so that it comes to
                // the front.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(pushIntent);

            } else {
                // This path opens a screen without reading the push type; company clients go to
                // phone login rather than their home page.
                BenbenApplication.clientType tempClient = PubHelper.getClientType();
                switch (tempClient) {
                    case AppDriver:
                        pushIntent.setClass(context, ActivityDriverHomePage.class);
                        break;
                    case AppLC:
                        pushIntent.setClass(context, ActivityHomePage.class);
                        break;
                    case AppCompany:
                        pushIntent.setClass(context, ActivityPhoneLogin.class);
                        break;
                }
                // Unlike the signed-in path, no launcher action, category or package is added, so
                // the intent depends only on the class set above.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(pushIntent);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds text for the debug log only; the bundle is not changed.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys hold an int and a boolean, so they need typed getters to print their
            // real values.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // Empty extras add no line to the dump.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level field of the JSON gets its own line; {"pushType":1} prints as
                    // value: [pushType - 1].
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and the loop goes on with the next key.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // getString returns null for keys that hold non-String values, so those print as
                // null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 收到推送消息提示
     */
    private class MsgNotification {
        /**
         * Every field after context is built lazily on the first call and reused by later calls.
         */
        private Context context;

        private Notification notification;

        private NotificationManager notificationManager;

        private RemoteViews contentView;

        private PendingIntent pendingIntent;

        private Intent notificationIntent;

        public MsgNotification(Context context) {
            this.context = context;
        }

        /**
         * 显示消息
         *
         * @param title
         * @param msgInfo
         */
        public void displayNotificationMessage(String title, String msgInfo) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (notification == null) {
                // One Notification object is reused, and its fields are overwritten on each call.
                notification = new Notification(-1, "", System.currentTimeMillis());
            }
            notification.defaults = Notification.DEFAULT_SOUND;

            if (notificationIntent == null) {
                notificationIntent = new Intent();
            }
            notificationIntent.setClass(context, ActivityCommonInput.class);

            // Built only on the first call, pointing at ActivityCommonInput; FLAG_UPDATE_CURRENT
            // keeps a matching existing PendingIntent and replaces its extras.
            if (pendingIntent == null) {
                pendingIntent =
                        PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (contentView == null) {
                contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
            }

            // The views are refilled on each call with the icon, the title, the message and the
            // current time formatted by DateUtil.getTime.
            contentView.setImageViewResource(R.id.notifition_icon, R.drawable.loading);
            contentView.setTextViewText(R.id.notifition_title_info, title);
            contentView.setTextViewText(R.id.notifition_msg_info, msgInfo);
            contentView.setTextViewText(R.id.notifition_time_info, DateUtil.getTime(System.currentTimeMillis()));
            notification.contentView = contentView;
            notification.contentIntent = pendingIntent;
            // The fixed id makes each new message replace the one already shown instead of adding
            // another.
            notificationManager.notify(101, notification);
        }
    }
}
