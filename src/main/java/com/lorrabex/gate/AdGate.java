/*
 * Static wrapper around the AdConfig ad library. initAds registers a logging listener, starts Col
 * and App, and loads and shows the start_app ad once App's request finishes. loadAds, showAds and
 * loadAndShow catch any exception and print its stack trace, while showBanner, showExitAds and
 * MoreApp pass their calls straight through.
 */
package com.lorrabex.gate;

import a.a.AdConfig;
import a.a.AdsListener;
import a.a.App;
import a.a.RequestListener;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.match.line.Col;

public class AdGate {

    public static void initAds(final Activity activity){
        AdConfig.setAdListener(adsListener);
        Col.start(activity);
        // The start ad is requested only from this callback, so it waits until the request reports
        // back, whatever code it returns.
        App.start(activity, Utils.team,new RequestListener() {
            @Override
            public void onFinish(int code, String requestName) {

                loadAndShow("start_app",activity);
            }
        });

    }


    /**
     * Only logs each event under the tag regex; it changes no state.
     */
    public static AdsListener adsListener = new AdsListener() {
        @Override
        public void onLoaded(String adStorageKey) {
            Log.d("regex","onLoaded");
        }

        @Override
        public void onError(String adStorageKey, String msg) {
            Log.d("regex","onError:"+msg);
        }

        @Override
        public void onDismissed(String adStorageKey) {
            Log.d("regex","onDismissed");
        }
    };

    public static void loadAds(String adname, Activity activity){
        try{
            AdConfig.loadAds(adname,activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showAds(String adname, Activity activity){
        try{
            AdConfig.showAds(adname,activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void loadAndShow(String adname, Activity activity){
        try{
              AdConfig.loadAndShowAds(adname,activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showBanner(Activity activity, int placement){
       AdConfig.showBanner(activity,placement);

    }

    public static void showExitAds(Activity activity){
        AdConfig.showExitAds(activity);
    }

    public static String MoreApp(Context context){
        // getMoreApp is called twice, once for the log and once for the return value.
        Log.d("List More App",""+AdConfig.getMoreApp(context));
        return AdConfig.getMoreApp(context);
    }

    public static void startReciver(final Activity activity){
    }




}
