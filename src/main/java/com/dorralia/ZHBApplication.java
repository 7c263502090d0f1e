/*
 * Application subclass that, on process start, sets up image loading, xUtils, Rong IM (in
 * qualifying processes only), a device identifier and a customer service id, and publishes itself
 * through a static instance. It also acts as Rong's location provider: a location request stores
 * the callback in a shared holder and starts a location activity that can answer it later.
 */
package com.dorralia;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.im.SOSOLocationActivity;
import com.dorralia.im.chat.LocationCallbackHolder;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.UUID;

import org.xutils.x;

public class ZHBApplication extends Application implements RongIM.LocationProvider{

    private static ZHBApplication instance;

    private String deviceToken;

    /**
     * Matches this process id against the running processes to get the process name; returns null
     * when none matches, so neither comparison in initRongIM succeeds.
     */
    private String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int currentPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses())
        {
            if (processInfo.pid == currentPid)
            {
                return processInfo.processName;
            }
        }
        return null;
    }

    // Builds a device identifier from the device id, SIM serial and Android id
    private void initDeviceToken(){
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null", so hashCode below never fails on
        // null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The Android id hash fills the most significant half; the device id hash is shifted into
        // the upper 32 bits of the least significant half and combined with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32)
                | tmSerial.hashCode());
        deviceToken=deviceUuid.toString();
    }

    private void initXUtils(){
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    // Only the main process and the Rong push process initialize RongIM
    private void initRongIM(){
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getProcessName(getApplicationContext()))) {
            RongIM.init(getApplicationContext());
            initInputProviders();
            initLocationProvider();
        }
    }

    private void initLocationProvider() {
        RongIM.setLocationProvider(this);
    }

    private void initInputProviders(){
        InputProvider.ExtendProvider[] providers = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
        };
        // The same image and camera extensions are installed for both public service and private
        // conversations.
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.APP_PUBLIC_SERVICE,providers);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE,providers);
    }

    public static ZHBApplication getInstance() {
        return instance;
    }

    public String getDeviceToken(){
        return deviceToken;
    }

    public String serviceId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code running during the rest of setup can reach the application through
        // getInstance; before this it returns null.
        instance=this;

        ImageLoaderConfiguration config=ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
        initXUtils();
        initRongIM();

        // getDeviceToken returns null until this has run.
        initDeviceToken();
        // The service id is picked by the host's suffix; the ".cn" branch also turns off Umeng's
        // uncaught exception capture and turns on its debug mode.
        if ("https://www.service-host.example".endsWith(".cn")) {
            MobclickAgent.setCatchUncaughtExceptions(false);
            MobclickAgent.setDebugMode(true);
            serviceId = "YOUR_CUSTOMER_SERVICE_ID_CN";
        } else {
            serviceId = "YOUR_CUSTOMER_SERVICE_ID";
        }
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        // Parked in the holder so the launched activity can later deliver the picked location to
        // Rong.
        LocationCallbackHolder.getInstance().setLastLocationCallback(locationCallback);
        Intent intent=new Intent(context,SOSOLocationActivity.class);
        // NEW_TASK is needed because the given context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
