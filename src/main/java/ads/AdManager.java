package ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import common.AppConstants;

// Puts a banner into the activity's llAdView, shows the layout once the banner has loaded,
// and passes pause, resume and destroy on to it.
public class AdManager {
    private final Activity activity;
    private BannerAdView adView;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        adView = new BannerAdView(activity);
        adView.setAdUnitId(AppConstants.adUnitId);
        adView.setAdSize(AdSize.BANNER);
        final LinearLayout adLayout = (LinearLayout) activity.findViewById(com.lorrilix.yourusstockcurrency.R.id.llAdView);
        adLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        adLayout.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    public void destroy() {
        adView.destroy();
    }
}
