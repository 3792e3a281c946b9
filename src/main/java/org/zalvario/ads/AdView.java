/*
 * A 320x50 dp banner view that drives the whole ad flow. request starts an AdRequest with this
 * view as its listener. A received ad is passed to the outer listener and starts a DownloadBanner
 * thread. When the download finishes, the bitmap becomes the background of the inner view, and a
 * tap then opens the destination and sends the click confirmation. Every callback from a worker
 * thread is reposted to the activity's UI thread before it touches views or the outer listener.
 * destroy interrupts the latest request and download threads.
 */
package org.zalvario.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class AdView extends FrameLayout implements AdListener {

	private final static int WIDTH=320;
	private final static int HEIGHT=50;
	
	private String mAppID;  
	private Activity mActivity;
	private View mView;
	private Ad mCurrentAd;
	
	private AdRequest mAdRequest;
	private AdListener mListener;
	private DownloadBanner mDownloader;
	
	/**
	 * The click listener is attached only after mCurrentAd is set, so a tap always refers to the
	 * ad whose banner is showing.
	 */
	View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mCurrentAd!=null)
			{
				openTargetUrl();
				sendConfirm();
			}
		}
	};
	
	/**
	 * Each call starts a new thread. mAdRequest keeps only the newest one, so destroy interrupts
	 * only that request.
	 */
	public void request() {
		mAdRequest=new AdRequest(mAppID, getGeoLocation(),getPhoneID());
		mAdRequest.setAdListener(this);
		mAdRequest.start();		
	}

	public void destroy() {
		
		if(mAdRequest!=null)
			mAdRequest.interrupt();
		if(mDownloader!=null)
			mDownloader.interrupt();
	}


	public AdView(Activity a, String AppID) {
		super(a);

		mActivity = a;
		mAppID=AppID;
		
		mView=new View(a);
		// Sizes are in dp, so with density 1.5 the inner view is 480x75 px.
		float scale=getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams prms=new FrameLayout.LayoutParams((int)(WIDTH*scale),(int)(HEIGHT*scale));
		mView.setLayoutParams(prms);
		addView(mView);
		setBackgroundColor(Color.GRAY);
	}

	private String getCarrier()
	{
	  TelephonyManager mTelephonyManager=(TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
	  String c= mTelephonyManager.getNetworkOperatorName();
	  // The operator name is normalised to an empty string when it is null.
	  if(c==null)
		  c="";
	  return c;
	}
	
	/**
	 * Returning an empty string rather than null keeps AdRequest's constructor from throwing.
	 */
	private String getPhoneID()
	{
		String _id=Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if(_id==null)
			_id="";
		return _id;
	}
	
	/**
	 * Picks the best enabled provider that is coarse and free of cost and reads its last known fix
	 * as "lat,lon", for example "50.45,30.52". When getBestProvider finds none, it returns null
	 * and getLastKnownLocation throws IllegalArgumentException; that case and a missing fix both
	 * give "0.0,0.0".
	 */
	private String getGeoLocation()
	{
        // Get the location manager
		LocationManager mLocationManager =(LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		String bestProvider;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);
        bestProvider = mLocationManager.getBestProvider(criteria, true);
        Location loc = null;
        try
        {
        	loc = mLocationManager.getLastKnownLocation(bestProvider);
        }
        catch (IllegalArgumentException e)
        {
        	// no usable provider: fall back to the default location
        }
        String s;
        if(loc==null)
        	s="0.0,0.0";
        else
        {
        	StringBuilder build=new StringBuilder();
        	build.append(loc.getLatitude()).append(",").append(loc.getLongitude());
        	s=build.toString();
        }
        return s;
	}
	
	@Override
	public void onError(final AdRequest.ErrorCode err) {

		// The constructor always sets mActivity, so in practice these callbacks are always posted.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mListener != null)
						mListener.onError(err);
				}
			});
		}
	}

	@Override
	public void onRecieveAd(final Ad ad) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mListener != null)
						mListener.onRecieveAd(ad);
					// The download starts on the UI thread after the outer listener has been told,
					// and mDownloader is reassigned there, so destroy sees the newest downloader.
					mDownloader = new DownloadBanner(ad, AdView.this);
					mDownloader.start();

				}
			});
		}
	}

	@Override
	public void onDownloadBanner(final Ad ad) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Drawable banner= new BitmapDrawable(getContext().getResources(),ad.banner);
					mView.setBackgroundDrawable(banner);
					// mCurrentAd changes only once the new banner is shown, so taps never point at
					// an ad whose bitmap is not yet visible.
					mCurrentAd=ad;
					mView.setOnClickListener(onClick);
					if (mListener != null)
						mListener.onDownloadBanner(ad);	

				}
			});
		}
	}
	
	public void setListener(AdListener l)
	{
		mListener=l;
	}
	
	
	private void openTargetUrl() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// destinationUrl always starts with "http" because Ad.getAdfromJson normalises it, so
		// Uri.parse gives a web URI for ACTION_VIEW.
		intent.setData(Uri.parse(mCurrentAd.destinationUrl));
		getContext().startActivity(intent);
	}
	
	/**
	 * Runs the GET off the UI thread and ignores any failure. The response body is consumed, so
	 * its connection goes back to the shared client's pool.
	 */
	private void sendConfirm()
	{
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpClient httpclient = AdRequest.getHttpClient();
		        try {
		        	// mCurrentAd is read when this thread runs, not when the tap happened. If a
		        	// newer banner has been shown in between, the newer ad's URL is used.
		        	Log.e("Confirm", mCurrentAd.confirmOnClickUrl);
		            HttpGet httpget = new HttpGet(mCurrentAd.confirmOnClickUrl);
		            
		           HttpEntity entity=httpclient.execute(httpget).getEntity();
		           if (entity!=null)
		        	   entity.consumeContent();
		           
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		});
		t.start();
	}

}
