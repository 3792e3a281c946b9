/*
 * A worker thread that fetches one ad. run sends a GET carrying the app id, device id and location
 * as query parameters, reads the whole body as text and parses it with Ad.getAdfromJson. The
 * outcome goes to the listener as onRecieveAd, or as onError with NETWORK_ERROR for I/O failure,
 * NO_FILL for an empty body, or INTERNAL_ERROR for bad JSON. Callbacks run on this worker thread,
 * so set the listener before start; without one, results are dropped. The HTTP client is one
 * static instance that getHttpClient creates on first use.
 */
package org.zalvario.ads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class AdRequest extends Thread {

	/**
	 * One thread-safe client shared by all requests and by AdView's click confirmation.
	 * getHttpClient creates it on first use.
	 */
	static HttpClient httpClient=null;
	
	private String appId;
    private String androidId;
    private String geoLocation;
	
	private AdListener adListener;
	
	public enum ErrorCode
	{
		INVALID_REQUEST,
		NETWORK_ERROR,
		INTERNAL_ERROR,
		NO_FILL,
	}
	
	public final static String URL="http://adserver.example/ad/get_ad.aspx";
	public final static boolean LOG=true;

	/**
	 * A null geo leaves geoLocation null.
	 */
	public AdRequest(String appID,String geo,String androidID)
	{
		if(appID==null)
			throw new NullPointerException("App ID required!It cant be null! ");
		if(androidID==null)
			throw new NullPointerException("Android ID required!It cant be null! ");
		
		appId=appID;
		androidId=androidID;

		if(geo!=null)
			geoLocation=geo;
		
	}
	
	/**
	 * Synchronized so that two threads calling this for the first time at once still create only
	 * one client.
	 */
	public static synchronized HttpClient getHttpClient()
	{
		if (httpClient==null)
			httpClient=getTreadSafeHttpClient();
		return httpClient;
	}
	
	private static HttpClient getTreadSafeHttpClient() {
	       

        HttpParams params = new BasicHttpParams();

        SchemeRegistry registry = new SchemeRegistry();
        // Only the http scheme is registered. The thread-safe connection manager is what lets
        // several request threads share the single client.
        registry.register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
 
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, registry);
       
        return new DefaultHttpClient(cm, params);
       
    }
	
	/**
	 * Values are appended without URL encoding. A null geoLocation is written as the text "null".
	 * Example: "...?a=app1&d=abc&g=50.4,30.5".
	 */
	public String getUrl()
	{
		StringBuilder url=new StringBuilder();
		url.append(URL);
		url.append("?a=").append(appId);
		url.append("&d=").append(androidId);
		url.append("&g=").append(geoLocation);
		return url.toString();
	}		
	
	@Override
	public void run() {
		
		String c;
		try
		{
			c=getAdInputStream();
			if (LOG)Log.e("content ", "c="+c);
			// interrupted() also clears the flag. An interrupt during or after the read makes run
			// return with no callback at all.
			if (interrupted())
				return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			errorOccur(ErrorCode.NETWORK_ERROR);
			if (LOG)Log.e("ERROR", e.toString());
			return;
		}
		// An empty body is how the server signals that it has no ad.
		if (c.length()==0) {
			errorOccur(ErrorCode.NO_FILL);
			if (LOG)
				Log.e("ERROR", "NOFILL");
		} else {
			try {
				Ad ad = Ad.getAdfromJson(c);
				onAdReceive(ad);
			} catch (JSONException e) {
				e.printStackTrace();
				errorOccur(ErrorCode.INTERNAL_ERROR);
				if (LOG)Log.e("ERROR", e.toString());
			}
		}
	}
	
	/**
	 * The body is returned whatever the status code; the code is only logged.
	 */
	private String getAdInputStream() throws IOException
	{
		Log.e("send GET",getUrl());
		HttpGet request=new HttpGet(getUrl());
		HttpResponse response;
		Log.e("GET execute", " before exec ");		
		response=getHttpClient().execute(request);
		Log.e("GET execute", " after exec ");
		InputStream is=response.getEntity().getContent();
		Log.e("GET response", "  "+response.getStatusLine().getStatusCode());
			BufferedReader r=new BufferedReader(new InputStreamReader(is));
			char[] mData=new char[1024];
	        StringBuilder sb=new StringBuilder();
	        int n=0;
	        try {
	        // read returns -1 at end of stream. Only the first n characters of the buffer are new
	        // on each pass, so the substring drops stale characters left from an earlier, longer
	        // chunk. The interrupt check runs once per chunk.
	        while ((n=r.read(mData))>=0) {
	        	if(this.isInterrupted()) 
	        		break;
	        	if(n>0) {
	        		String buffer = String.valueOf(mData).substring(0, n);
	    			sb.append(buffer);
	    		}
	        }
	        } finally {
	       // Closing the reader ends the entity stream, which lets the connection return to the
	       // shared client's pool.
	       r.close();
	        }
	       Log.e("send GET", sb.toString());
	       return sb.toString();
	}
	
	private void onAdReceive(Ad ad)
	{
		if(adListener!=null)
		{
			
			adListener.onRecieveAd(ad);
		}
	}
	
	private void errorOccur(ErrorCode err)
	{
		if(adListener!=null)
		{
			
			adListener.onError(err);
		}
	}
	
	public void setAdListener(AdListener ad)
	{
		this.adListener=ad;
	}
}
