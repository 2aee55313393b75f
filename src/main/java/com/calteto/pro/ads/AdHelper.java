/*
 * Static helpers that load the ad settings and place ads. fetchAdConfig fills the shared
 * AdsSetting singleton from a JSON response. loadBannerAd and createInterstitial read its enable
 * flag and unit ids, so they see fetched values only after that call has finished. The
 * interstitial helpers each set their own listener on the ad: createInterstitial shows the ad as
 * soon as it loads, while showInterstitialThenFinish finishes the host activity when the ad closes
 * or fails. showStartAppAd shows a StartApp ad, loading one first when none is ready.
 */
package com.calteto.pro.ads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.calteto.pro.net.HttpRequest2;
import com.calteto.pro.utils.TraceLog;
import com.calteto.pro.utils.VideoHistory;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import jp.itune.radio.R;

public class AdHelper {
	public static void fetchAdConfig(){
		final AdsSetting adsSetting = AdsSetting.getInstance();
		// Ads are switched off before the request, so they stay off if the request throws or
		// returns an empty or unparsable body; only a parsed response can turn them back on.
		adsSetting.disableAdmob();
		try {
			String url = "http://api.example/s8/api/Services/App/json/admod?app=Mp3Playlist";
			String response = HttpRequest2.get(url, null);
			TraceLog.logDebug(response);
			if(!TextUtils.isEmpty(response)){
				Gson gson = new Gson();
				// Gson builds a separate instance, and its values are copied field by field into
				// the singleton rather than replacing it, so code already holding the singleton
				// sees them.
				AdsSetting fetched = gson.fromJson(response, AdsSetting.class);
				if(fetched != null){
					adsSetting.setAdmobEnable(fetched.getAdmobEnable());
					adsSetting.setLargeId(fetched.getLargeId());
					adsSetting.setSmallId(fetched.getSmallId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showStartAppAd(final StartAppAd startAppAd){
		if(!startAppAd.isReady()){
			startAppAd.loadAd(new AdEventListener() {
				@Override
				public void onReceiveAd(Ad arg0) {
					TraceLog.logDebug("onReceiveAd:  received and show");
					// The Handler is bound to the looper of the thread running this callback.
					// After 500 ms the ad is shown and the next one is requested, so a later call
					// finds one ready.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							startAppAd.showAd();
							startAppAd.loadAd();
						}
					}, 500);
				}
				
				// When loading fails, nothing is shown and nothing is retried.
				@Override
				public void onFailedToReceiveAd(Ad arg0) {}
			});
		}
		else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}
	
	public static InterstitialAd createInterstitial(final Activity activity, final boolean addToHistory){
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(AdsSetting.getInstance().getLargeId());
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// While this listener is attached, the first successful load is shown at once and recorded
		// in VideoHistory with the addToHistory flag.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitial.show();
				new VideoHistory(activity).setAdShown(addToHistory);
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// After the ad is closed, a fresh ad is loaded and the listener is removed, so
				// that ad is kept for a later show instead of being displayed automatically.
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(null);
			}
		});
		return interstitial;
	}
	
	public static void showInterstitialThenFinish(final InterstitialAd interstitial, final Activity activity){
    	if(interstitial == null)
    		return;
    	// This replaces any listener set by createInterstitial: from here on, a close or a failed
    	// load finishes the activity.
    	interstitial.setAdListener(new AdListener() {
    	    @Override
    	    public void onAdLoaded(){
    	        super.onAdLoaded();
    	        interstitial.show();
    	    }
    	    
    	    @Override
    	    public void onAdFailedToLoad(int arg0) {
    	    	super.onAdFailedToLoad(arg0);
    	    	activity.finish();
    	    }
    	    
    	    @Override
    	    public void onAdClosed() {
    	    	super.onAdClosed();
    	    	activity.finish();
    	    }
    	});
    	// With no loaded ad, the activity finishes at once instead of waiting for a load.
    	if(interstitial.isLoaded()){
    		interstitial.show();    		
    	}
    	else{
    		activity.finish();
    	}
    }
	
	public static void loadBannerAd(final Activity activity, View parentView){
		AdsSetting adsSetting = AdsSetting.getInstance();
		// A zero flag, which is also the value before any successful fetch, skips the banner
		// entirely.
		if(adsSetting.getAdmobEnable() == 0)
			return;
		final LinearLayout container;
		// The container is searched for in the given view when one is passed, otherwise in the
		// activity's content.
		if(parentView == null)
			container = (LinearLayout) activity.findViewById(R.id.adViewContainer);
		else
			container = (LinearLayout) parentView.findViewById(R.id.adViewContainer);
    	
        AdView mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adsSetting.getSmallId());
        mAdView.setAdListener(new AdListener(){
        	@Override
        	public void onAdLoaded() {
        		super.onAdLoaded();
        		// The container becomes visible only once a banner has loaded.
        		container.setVisibility(View.VISIBLE);
        	}
        });
        container.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Clicking the banner hides its whole container.
        mAdView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.setVisibility(View.GONE);
			}
		});
	}
}
