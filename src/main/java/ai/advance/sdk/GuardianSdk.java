/*
 * Holds the Application and bound user in static fields and records the screen size in JsonUtil.
 * It starts a background initialisation thread at most once per process. The remaining setters
 * write logging and device flags straight into static fields of LogConfig and this class.
 */
package ai.advance.sdk;

import logging.LogConfig;

import common.InitTask;

import android.app.Application;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import util.JsonUtil;

import app.parcel.StringTable;

import device.DeviceType;

public abstract class GuardianSdk {
   private static Application application;
   private static String userId;
   public static boolean isEmulator = false;

   /**
    * Overwrites any earlier user; null is stored as given.
    */
   public static void bindUser(String user) {
      userId = user;
   }

   public static Application getApplicationContext() {
      return application;
   }

   public static String getUserId() {
      return userId;
   }

   public static void initGuardianSDK(Application app) {
      application = app;
      DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
      int width = metrics.widthPixels;
      int height = metrics.heightPixels;
      // The size is written on each call, before the once-only check, so a repeated call still
      // refreshes it.
      JsonUtil.screenWidth = width;
      JsonUtil.screenHeight = height;
      // initialisation runs only once
      synchronized(JsonUtil.initLock) {
         // The check and set share JsonUtil.initLock, so of two concurrent callers only one goes
         // on to start the thread.
         if (JsonUtil.initialized) {
            return;
         }

         JsonUtil.initialized = true;
      }

      (new Thread(new InitTask(4), StringTable.get(1645659871))).start();
   }

   public static boolean isNetworkEnable() {
      // Needs initGuardianSDK first, since the application is null before it. Returns true only
      // for a connected Wi-Fi or mobile network.
      ConnectivityManager manager = (ConnectivityManager)getApplicationContext().getSystemService(StringTable.get(1458304424));
      NetworkInfo info = manager.getActiveNetworkInfo();
      boolean enabled;
      if (info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE)) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public static void setDebugLogEnable(boolean enabled) {
      LogConfig.debugEnabled = enabled;
   }

   public static void setDeviceType(DeviceType type) {
      // Any type other than Emulator sets the flag back to false.
      isEmulator = type == DeviceType.Emulator;
   }

   public static void setLogEnable(boolean enabled) {
      LogConfig.enabled = enabled;
   }

   public static void setLogPrefix(String prefix) {
      LogConfig.prefix = prefix;
   }
}
