package org.zalvario.ads;

/**
 * Outcomes of an AdRequest and a DownloadBanner, reported on their own threads. AdView passes
 * them on to its listener on the UI thread.
 */
public interface AdListener {

	public void onError(AdRequest.ErrorCode err);

	public void onRecieveAd(Ad ad);

	public void onDownloadBanner(Ad ad);
}
