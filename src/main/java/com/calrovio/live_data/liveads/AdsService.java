/*
 * Android Service that turns handler messages into ad loads and ties a broadcast receiver to its
 * lifecycle. onCreate registers a receiver for the end_ads_broad action. onDestroy drops queued
 * load messages, unregisters the receiver and stops ads through LiveDataManager. The registered
 * flag keeps registerReceiver and unregisterReceiver paired.
 */
package com.calrovio.live_data.liveads;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calrovio.live_data.LiveDataManager;
import com.calrovio.util.Logger;

public class AdsService extends Service {

     /**
      * Message 0 calls loadAdsInfo(true) and 1 calls loadAdsInfo(false); other codes are ignored
      * and exceptions are printed. The no-argument Handler uses the looper of the thread that
      * constructs the service.
      */
     public Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
               switch (msg.what) {
                    case 0:
                         try {
                              Logger.logInfo("AdsService", "Data.getInstance().LoadAdsInfo(true)");
                              LiveDataManager.getInstance().loadAdsInfo(true);
                         }catch (Exception e) {
                              e.printStackTrace();
                         }
                         break;
                    case 1:
                         try {
                              Logger.logInfo("AdsService", "Data.getInstance().LoadAdsInfo(false)");
                              LiveDataManager.getInstance().loadAdsInfo(false);
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                         break;
               }
          }
     };
     private BroadcastReceiver endAdsReceiver;
     /**
      * Prevents a second registration and prevents unregistering a receiver that was never
      * registered, which Android rejects with an IllegalArgumentException.
      */
     private boolean registered = false;

     private void registerEndAdsReceiver() {
          IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction("end_ads_broad");
          this.endAdsReceiver = new BroadcastReceiver() {
               @Override
               public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("end_ads_broad")) {

                    }
               }
          };
          if (!registered) {
               registerReceiver(this.endAdsReceiver, intentFilter);
               registered = true;
          }
     }

     private void unregisterEndAdsReceiver() {
          if (registered) {
               unregisterReceiver(this.endAdsReceiver);
               registered = false;
          }
     }

     @Override
     public IBinder onBind(Intent intent) {
          return null;
     }

     @Override
     public void onCreate() {
          super.onCreate();
          registerEndAdsReceiver();
     }

     @Override
     public void onStart(Intent intent, int startId) {
          super.onStart(intent, startId);
     }

     @Override
     public void onDestroy() {
          super.onDestroy();
          // Pending load messages are dropped first so none runs after the service is gone.
          this.handler.removeMessages(0);
          this.handler.removeMessages(1);
          unregisterEndAdsReceiver();
          LiveDataManager.getInstance().stopAds();
     }
}
