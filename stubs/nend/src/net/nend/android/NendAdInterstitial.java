package net.nend.android;

/*
 * Stand-in for the nend ad SDK's interstitial API (net.nend.android.NendAdInterstitial), which no
 * registry here serves. No ad service runs here, so no ad is ever loaded: loadAd does nothing and
 * showAd always reports AD_LOAD_INCOMPLETE without calling the listener.
 */

import android.app.Activity;
import android.content.Context;

public class NendAdInterstitial {

    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS,
        AD_LOAD_INCOMPLETE,
        AD_DOWNLOAD_INCOMPLETE,
        AD_FREQUENCY_NOT_RECHABLE
    }

    public enum NendAdInterstitialClickType {
        CLOSE
    }

    public interface OnClickListener {
        void onClick(NendAdInterstitialClickType clickType);
    }

    private NendAdInterstitial() {}

    public static void loadAd(Context context, String apiKey, int spotId) {
    }

    public static NendAdInterstitialShowResult showAd(Activity activity, OnClickListener listener) {
        return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
    }
}
