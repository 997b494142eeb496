/*
 * Shows one video's title and thumbnail, extracts its playable streams when the play button is
 * tapped, and opens PlayerActivity with a chosen stream URL. onCreate reads the file_id and title
 * extras, then sets up views, ads and listeners. The play listener picks one of two extraction
 * paths from the optional content extra. The default path fills formatsToShowList and adds one
 * quality button per entry, sorted by height; the yt-hls path stores an HLS manifest URL in
 * video_url and reveals a second play button. Every navigation goes through startNewActivity,
 * which may show an interstitial ad first.
 */
package com.evnono.flowers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.evnono.flowers.R;
import com.evnono.flowers.util.AdHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.bumptech.glide.Glide;
import com.github.kotvertolet.youtubejextractor.JExtractorCallback;
import com.github.kotvertolet.youtubejextractor.YoutubeJExtractor;
import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException;
import com.github.kotvertolet.youtubejextractor.models.newModels.VideoPlayerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ItemActivity extends AppCompatActivity {

    private MaxAdView bannerAd;
    private Toolbar toolbar;
    private ProgressBar pBar;
    private RelativeLayout qualityContainer;
    private LinearLayout qualitySelector;
    private ImageView btnPlay, imgVideo;
    private TextView heading;
    private View imgCover;
    private Button btnPlay2;
    /**
     * Both come from the intent; file_id is used as the video id in the thumbnail URL and in both
     * extractors.
     */
    private String file_id, title;

    /**
     * Filled by addFormatToList during an extraction and then sorted by height; each entry holds
     * the first file seen for its height and frame-rate pair.
     */
    private final List<YtFragmentedVideo> formatsToShowList = new ArrayList<>();
    /**
     * Holds the URL the second play button sends to PlayerActivity. The HLS path sets it to the
     * manifest URL, but addButtonToMainLayout also overwrites it, so after the sorted loop it
     * holds the tallest format's URL.
     */
    private String video_url;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Both extras are required; if either is missing the activity finishes before any layout
        // is set, so no view field is assigned.
        if (!getIntent().hasExtra("file_id") || !getIntent().hasExtra("title")){
            Toast.makeText(getApplicationContext(), "Value not received!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            file_id = getIntent().getStringExtra("file_id");
            title = getIntent().getStringExtra("title");
            // The layout must be set before initViews looks up views, and initViews must run
            // before the toolbar becomes the action bar and before initListeners uses heading and
            // imgVideo.
            setContentView(R.layout.activity_item);
            initViews();
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(title);
            }
            initAds();
            initListeners();
        }

    }

    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        bannerAd = findViewById(R.id.adView);
        pBar = findViewById(R.id.pBar);
        heading = findViewById(R.id.title);
        btnPlay2 = findViewById(R.id.btnPlay2);
        imgVideo = findViewById(R.id.imgVideo);
        imgCover = findViewById(R.id.imgCover);
        btnPlay = findViewById(R.id.btnPlay);
        qualityContainer = findViewById(R.id.qualityContainer);
        qualitySelector = findViewById(R.id.qualitySelector);
    }

    private void initAds(){
        AdHelper.initBannerAd(bannerAd);
    }

    private void initListeners(){
        heading.setText(title);
        // Loads this video id's sddefault thumbnail from the YouTube image host, showing a loader
        // drawable while it loads and an error drawable if it fails.
        Glide.with(this)
            .load("https://i.ytimg.com/vi/" + file_id + "/sddefault.jpg")
            .placeholder(R.drawable.ic_loader)
            .error(R.drawable.ic_error)
            .fitCenter()
            .into(imgVideo);

        btnPlay.setOnClickListener(view -> {
            // Hiding the button stops a second tap from starting another extraction while one is
            // running.
            btnPlay.setVisibility(View.GONE);
            showLoader();

            // Without a content extra the multi-quality path runs; ListActivity opens this screen
            // without one.
            if (!getIntent().hasExtra("content")){
                new YouTubeExtractor(this){

                    @Override
                    public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                        hideLoader();
                        // A null map means extraction produced nothing, and this is reported as an
                        // unknown ID.
                        if (ytFiles != null){
                            // Cleared so a fresh result does not mix with entries from an earlier
                            // one.
                            formatsToShowList.clear();
                            for (int i = 0, itag; i < ytFiles.size(); i++) {
                                itag = ytFiles.keyAt(i);
                                YtFile ytFile = ytFiles.get(itag);
                                // Only formats with a positive height that are neither webm nor
                                // DASH containers become quality choices; addFormatToList then
                                // drops repeats.
                                if (ytFile.getFormat().getExt().equals("webm") || ytFile.getFormat().getHeight() <= 0 || ytFile.getFormat().isDashContainer()) continue; // Skip dash container and webm
                                addFormatToList(ytFile);
                            }
                            // Sorts by ascending height, so buttons run from lowest to highest,
                            // for example 360p, 480p, 720p.
                            Collections.sort(formatsToShowList, new Comparator<YtFragmentedVideo>(){
                                public int compare(YtFragmentedVideo one, YtFragmentedVideo other){
                                    return one.height - other.height;
                                }
                            });
                            for (YtFragmentedVideo video : formatsToShowList){
                                addButtonToMainLayout(video);
                            }
                            // The quality list replaces the cover image the first time results
                            // arrive.
                            if (qualityContainer.getVisibility() != View.VISIBLE){
                                qualityContainer.setVisibility(View.VISIBLE);
                                imgCover.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(ItemActivity.this, "ID not found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.extract(file_id);
            } else {
                // YTPLAYER - HLS
                String content = getIntent().getStringExtra("content");
                // Any content value other than yt-hls starts no extraction, so the loader stays on
                // screen.
                if (content != null && content.equals("yt-hls")){
                    YoutubeJExtractor extractor = new YoutubeJExtractor();
                    // The extractor call runs on its own thread; each callback returns to the main
                    // thread through runOnUiThread before touching views or showing a toast.
                    new Thread(() ->{
                        try {
                            extractor.extract(file_id, new JExtractorCallback() {
                                @Override
                                public void onSuccess(VideoPlayerConfig videoPlayerConfig) {
                                    runOnUiThread(() -> {
                                        hideLoader();
                                        // If the streaming data is absent, video_url keeps its
                                        // previous value.
                                        if (videoPlayerConfig.getStreamingData() != null) {
                                            video_url = videoPlayerConfig.getStreamingData().getHlsManifestUrl();
                                        }
                                        // Without a manifest URL there is nothing to play, so the
                                        // second play button stays hidden.
                                        if (video_url == null) {
                                            Toast.makeText(ItemActivity.this, "Extraction failed!", Toast.LENGTH_SHORT).show();
                                        } else if (btnPlay2.getVisibility() != View.VISIBLE){
                                            imgCover.setVisibility(View.GONE);
                                            btnPlay2.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                @Override
                                public void onNetworkException(YoutubeRequestException e) {
                                    runOnUiThread(() -> {
                                        hideLoader();
                                        Toast.makeText(ItemActivity.this, "Connection error! Please check your internet connection", Toast.LENGTH_SHORT).show();
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    runOnUiThread(() -> {
                                        hideLoader();
                                        Toast.makeText(ItemActivity.this, "Extraction failed!", Toast.LENGTH_SHORT).show();
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // An exception thrown by extract itself, rather than reported through
                            // a callback, is only printed, and the loader is not hidden.
                            e.printStackTrace();
                        }
                    }).start();
                }
            }

        });

        // Sends whatever video_url holds at tap time. The button only becomes visible after the
        // HLS path has set a non-null URL.
        btnPlay2.setOnClickListener(view -> {
            Intent i = new Intent(this, PlayerActivity.class);
            i.putExtra("videoId", video_url);
            i.putExtra("title", title);
            startNewActivity(i);
        });
    }

    /**
     * Adds ytfile unless an entry with the same height and frame rate already exists, so the first
     * file seen wins. Example: a 720p file at 30 fps, another 720p at 30 fps, then a 720p at 60
     * fps gives two entries, both labelled 720p.
     */
    private void addFormatToList(YtFile ytfile){
        int height = ytfile.getFormat().getHeight();
        boolean found = false;
        for (YtFragmentedVideo frVideo : formatsToShowList){
            if (frVideo.height == height && (frVideo.videoFile == null || frVideo.videoFile.getFormat().getFps() == ytfile.getFormat().getFps())){
                found = true;
                break;
            }
        }
        if (!found){
            YtFragmentedVideo frVideo = new YtFragmentedVideo();
            frVideo.height = height;
            frVideo.videoFile = ytfile;
            formatsToShowList.add(frVideo);
        }
    }

    private static class YtFragmentedVideo {
        int height;
        YtFile videoFile;
    }

    /**
     * Each button captures its own entry, so a tap sends that format's URL rather than the shared
     * video_url.
     */
    private void addButtonToMainLayout(YtFragmentedVideo frVideo){
        String videoLabel = frVideo.height + "p";
        Button btn = new Button(this);
        btn.setText(videoLabel);
        video_url = frVideo.videoFile.getUrl();

        btn.setOnClickListener(view -> {
            Intent i = new Intent(this, PlayerActivity.class);
            i.putExtra("videoId", frVideo.videoFile.getUrl());
            i.putExtra("title", title);
            startNewActivity(i);
        });

        qualitySelector.addView(btn);
    }

    private void showLoader(){
        if (pBar.getVisibility() != View.VISIBLE){
            pBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoader(){
        if (pBar.getVisibility() != View.GONE){
            pBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens intent, first showing the shared interstitial when it is loaded and AD_INTERVAL_COUNT
     * has reached AD_INTERVAL_TARGET. If the ad is not ready, the screen opens and the counter
     * stays unchanged. Below the target, the counter rises by one per navigation. After an ad is
     * dismissed, the counter resets to 1, so the next ad waits until the count climbs back to the
     * target.
     */
    void startNewActivity(Intent intent){
        if (!AdHelper.interstitialAd.isReady()){
            startActivity(intent);
            return;
        }
        if (AdHelper.AD_INTERVAL_COUNT >= AdHelper.AD_INTERVAL_TARGET){
            AdHelper.interstitialAd.showAd();
            // The listener is set on the shared AdHelper ad object each time an ad is shown from
            // this screen.
            AdHelper.interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdDisplayed(MaxAd ad) {}

                @Override
                public void onAdHidden(MaxAd ad) {
                    AdHelper.loadInterstitialAd();
                    AdHelper.AD_INTERVAL_COUNT = 1;
                    // The target screen opens after the ad is dismissed.
                    startActivity(intent);
                }

                @Override
                public void onAdClicked(MaxAd ad) {}

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // Retries loading with exponential backoff: attempt 1 waits 2 s, attempt 3
                    // waits 8 s, and from attempt 6 on the wait stays at 64 s. onAdLoaded resets
                    // the attempt count to 0.
                    AdHelper.AD_RETRY_ATTEMPT++;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, AdHelper.AD_RETRY_ATTEMPT)));
                    new Handler().postDelayed(AdHelper::loadInterstitialAd, delayMillis);
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    AdHelper.AD_RETRY_ATTEMPT = 0;
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // No ad came up, so the target screen opens at once.
                    AdHelper.loadInterstitialAd();
                    startActivity(intent);
                }
            });

        } else {
            AdHelper.AD_INTERVAL_COUNT++;
            startActivity(intent);
        }
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
