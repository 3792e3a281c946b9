/*
 * Turns one ad-server JSON response into an Ad and makes each of its three URLs start with "http".
 * getAdfromJson leaves id and banner null, and a missing key makes it throw JSONException.
 */
package org.zalvario.ads;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad {
	public Integer id;
	public String  bannerUrl;
	public String  destinationUrl;
	public String  confirmOnClickUrl;
	public Bitmap  banner;
		
	public final static String ID="id";
	public final static String BANNER="b";
	public final static String URL="u";
	public final static String CONFIRM="c";
		
	public static Ad getAdfromJson(String jadStr) throws JSONException
	{
		JSONObject jad=new JSONObject(jadStr);
		Ad ad=new Ad();
		ad.bannerUrl=getHttpUrl(jad.getString(Ad.BANNER));
		ad.destinationUrl=getHttpUrl(jad.getString(Ad.URL));
		ad.confirmOnClickUrl=getHttpUrl(jad.getString(Ad.CONFIRM));
		return ad;
	}
	
	private static String getHttpUrl(String url)
	{
		if(!url.regionMatches(true,0,"http",0,4))
			url="http://"+url;
		return url;
	}
}
