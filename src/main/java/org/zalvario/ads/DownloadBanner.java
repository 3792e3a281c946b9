package org.zalvario.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches ad.bannerUrl on its own thread with the shared client and decodes it into ad.banner.
 * Reports onDownloadBanner(ad), or NETWORK_ERROR when the banner cannot be fetched or decoded;
 * once interrupted it ends without reporting.
 */
public class DownloadBanner extends Thread {

	private Ad ad;
	private AdListener adListener;

	public DownloadBanner(Ad ad,AdListener listener)
	{
		this.ad=ad;
		adListener=listener;
	}

	@Override
	public void run() {
		try
		{
			ad.banner=getBanner();
		}
		catch (IOException e)
		{
			if (this.isInterrupted())
				return;
			e.printStackTrace();
			adListener.onError(AdRequest.ErrorCode.NETWORK_ERROR);
			if (AdRequest.LOG)Log.e("ERROR", e.toString());
			return;
		}
		if (this.isInterrupted())
			return;
		adListener.onDownloadBanner(ad);
	}

	/**
	 * The entity is always consumed, so its connection goes back to the shared client's pool.
	 */
	private Bitmap getBanner() throws IOException
	{
		Log.e("send GET",ad.bannerUrl);
		HttpResponse response=AdRequest.getHttpClient().execute(new HttpGet(ad.bannerUrl));
		HttpEntity entity=response.getEntity();
		Bitmap b;
		try
		{
			b=BitmapFactory.decodeStream(entity.getContent());
		}
		finally
		{
			entity.consumeContent();
		}
		if(b==null)
			throw new IOException("Bad banner: "+response.getStatusLine());
		return b;
	}
}
