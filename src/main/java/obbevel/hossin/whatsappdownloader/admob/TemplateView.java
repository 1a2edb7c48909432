/*
 * A FrameLayout that inflates the native_ad layout as its only child. Once it is given an ad, it
 * fills in the headline, body and call-to-action texts and registers those views with the ad view.
 * Each call to setNativeAd overwrites the texts and binds the views to the new ad.
 */
package obbevel.hossin.whatsappdownloader.admob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import obbevel.hossin.whatsappdownloader.R;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Shows a native ad's headline, body and call to action in a UnifiedNativeAdView of its own.
 */
public class TemplateView extends FrameLayout {

    private UnifiedNativeAdView adView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is false so that inflate returns the UnifiedNativeAdView itself; with true
        // it would return this layout and the cast would fail.
        adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.native_ad, this, false);
        addView(adView);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        TextView headline = adView.findViewById(R.id.headline);
        TextView body = adView.findViewById(R.id.body);
        Button callToAction = adView.findViewById(R.id.call_to_action);

        // A null body or call to action leaves that TextView empty.
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());

        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        // The ad is bound last, after every asset view has been registered.
        adView.setNativeAd(nativeAd);
    }
}
