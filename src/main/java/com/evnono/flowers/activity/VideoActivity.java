/*
 * Plays one YouTube video in a player sized to 16:9 of the screen width, with a two-column grid of
 * programs loaded from the server beneath it. The player view observes the activity lifecycle, and
 * its full-screen listener switches orientation, layout size, status bar and toolbar in one place.
 * Tapping a program opens ListActivity through startNewActivity, which shares static counters in
 * AdHelper with the splash screen to decide whether an interstitial ad is shown first. Back
 * presses leave full screen before leaving the activity.
 */
package com.evnono.flowers.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.R;
import com.evnono.flowers.adapter.ProgramAdapter;
import com.evnono.flowers.api.APIClient;
import com.evnono.flowers.api.APIInterface;
import com.evnono.flowers.model.Program;
import com.evnono.flowers.util.AdHelper;
import com.evnono.flowers.util.Constants;
import com.evnono.flowers.util.GridSpacingItemDecoration;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.smarteist.autoimageslider.IndicatorView.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoActivity extends AppCompatActivity implements ProgramAdapter.OnItemClickListner  {

    private Toolbar toolbar;
    private YouTubePlayerView youTubePlayerView;
    private RelativeLayout pBarContainer;
    private View toolbarLayout;
    private View videoLayout;
    private View dataLayout;
    private ProgressBar pBar;
    /**
     * The 16:9 height of the video layout in pixels, computed once after layout and restored each
     * time full screen is left.
     */
    private int cachedHeight;
    /**
     * Tracks whether FLAG_FULLSCREEN is off, so the flag is added and cleared only once per
     * switch.
     */
    private boolean isStatusBarVisible = true;
    private RecyclerView recyclerView;
    /**
     * Replaced by the server's response; it stays empty until then and becomes null on a body-less
     * response, in which case no adapter is set and no click can index into it.
     */
    private List<Program> programList = new ArrayList<>();
    private MaxAdView bannerAd;
    private String videoId;
    /**
     * Set from the presence of the livetv extra alone, whatever its value; it turns on the
     * player's live-video controls.
     */
    private boolean isLiveTV = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a video id there is nothing to play, so the activity finishes instead of
        // building the screen.
        if (getIntent().hasExtra("videoId")) {
            // usual procedure
            if (getIntent().hasExtra("livetv")) {
                isLiveTV = true;
            }
            videoId = getIntent().getStringExtra("videoId");
            String videoTitle = getIntent().getStringExtra("title");

            setContentView(R.layout.activity_video);
            initViews();

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(videoTitle);
            }

            initAds();
            initYouTubePlayerView();
            initRecycleView();
            getContents();

        } else {
            // in case intent is not retrieved
            Toast.makeText(getApplicationContext(), "Video ID is not retrieved", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarLayout = findViewById(R.id.toolbarContainer);
        videoLayout = findViewById(R.id.video_layout);
        dataLayout = findViewById(R.id.dataContainer);
        recyclerView = findViewById(R.id.recyclerView);
        youTubePlayerView = findViewById(R.id.youTubePlayerView);
        pBarContainer = findViewById(R.id.pBarContainer);
        pBar = findViewById(R.id.pBar);
        bannerAd = findViewById(R.id.adView);
    }


    private void initAds() {
        AdHelper.initBannerAd(bannerAd);
    }


    private void initRecycleView() {
        // Two columns, matching spanCount, which the spacing decoration needs to compute
        // per-column gaps.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager( this, 2);
        recyclerView.setLayoutManager(layoutManager);

        int spanCount = 2;
        // 15 dp is converted to pixels so the gap looks the same across screen densities.
        int spacing = DensityUtils.dpToPx( 15 );
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    private void initYouTubePlayerView() {
        // Registering the player view as a lifecycle observer lets it follow the activity's pause
        // and destroy.
        getLifecycle().addObserver(youTubePlayerView);
        // Posted so the width is read after the first layout pass, when it is no longer zero.
        videoLayout.post(() -> {
            // 405/720 is the 9/16 ratio; a width of 1080 px gives 1080 × 405 / 720 = 607.5,
            // truncated to 607.
            cachedHeight = (int) (videoLayout.getWidth() * 405f / 720f);

            // Give the video layout a 16:9 height relative to its width
            ViewGroup.LayoutParams videoParams = videoLayout.getLayoutParams();
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = cachedHeight;
            videoLayout.setLayoutParams(videoParams);

            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    hideProgressBar();
                    initPlayerMenu(youTubePlayer);
                    // Starts the stored video at second 0 as soon as the player is ready; the
                    // loading overlay is hidden first.
                    youTubePlayer.loadVideo(videoId, 0);
                }
            });

            // Enter and exit both call the same method, which reads isFullScreen to pick the
            // direction.
            youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                @Override
                public void onYouTubePlayerEnterFullScreen() {
                    toggleFullScreen();
                }

                @Override
                public void onYouTubePlayerExitFullScreen() {
                    toggleFullScreen();
                }
            });
        });
    }


    private void initPlayerMenu(YouTubePlayer youTubePlayer) {
        // Replaces the default controls with a controller that hides the menu and YouTube buttons.
        DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(youTubePlayerView, youTubePlayer);
        playerUiController.showMenuButton(false);
        playerUiController.showYouTubeButton(false);
        if (isLiveTV) {
            playerUiController.enableLiveVideoUi(true);
        }
        youTubePlayerView.setCustomPlayerUi(playerUiController.getRootView());
    }


    private void toggleFullScreen() {
        if (youTubePlayerView.isFullScreen()) {
            // Landscape is requested only when the device is not already in it.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions lets the video fill the window.
            videoLayout.setLayoutParams(params);

            if (dataLayout.getVisibility() == View.VISIBLE) {
                dataLayout.setVisibility(View.GONE);
            }

            // The status bar is hidden and the toolbar removed together, guarded so repeat calls
            // do nothing.
            if (toolbarLayout.getVisibility() == View.VISIBLE && isStatusBarVisible) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isStatusBarVisible = false;
                toolbarLayout.setVisibility(View.GONE);
            }

        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Uses the cached 16:9 height rather than measuring again.
            params.height = cachedHeight;
            videoLayout.setLayoutParams(params);

            if (dataLayout.getVisibility() != View.VISIBLE) {
                dataLayout.setVisibility(View.VISIBLE);
            }

            // Shows the toolbar and clears FLAG_FULLSCREEN only if full screen had hidden them.
            if (toolbarLayout.getVisibility() != View.VISIBLE && !isStatusBarVisible) {
                toolbarLayout.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isStatusBarVisible = true;
            }
        }
    }


    private void getContents() {
        showLoader();

        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // The same API key as the splash request; the response is the full program list.
        Call<List<Program>> call = service.getPrograms(Constants.API_KEY);

        call.enqueue(new Callback<List<Program>>() {
            @Override
            public void onResponse(@NonNull Call<List<Program>> call, @NonNull Response<List<Program>> response) {
                programList = response.body();
                runOnUiThread(() -> {
                    hideLoader();
                    if (programList != null) {
                        ProgramAdapter adapter = new ProgramAdapter(
                                VideoActivity.this,
                                programList,
                                true,
                                VideoActivity.this,
                                10
                        );
                        // Setting the adapter only after a body arrives keeps clicks from reaching
                        // a null programList.
                        recyclerView.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "Empty Programs!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<List<Program>> call, @NonNull Throwable t) {
                // A failure hides the loader and shows a toast but keeps the activity open, so the
                // video still plays.
                runOnUiThread(() -> {
                    hideLoader();
                    Toast.makeText(VideoActivity.this.getApplicationContext(), "Cannot connect to server!", Toast.LENGTH_LONG).show();
                });
            }
        });
    }


    @Override
    public void onProgramClicked(int position) {
        // position comes from the adapter built on this same list, so it indexes the item that was
        // tapped.
        Program item = programList.get(position);
        // ListActivity receives the content type "program" plus the item's keyword and name for
        // its own query.
        Intent i = new Intent(this, ListActivity.class)
                .putExtra("content", "program")
                .putExtra("keyword", item.getKeyword())
                .putExtra("name", item.getName());

        startNewActivity(i);
    }


    /**
     * Starts the given activity, showing the interstitial ad first once the
     * launch count has reached the ad interval target.
     */
    void startNewActivity(Intent i) {
        // When no interstitial is loaded, the count is not advanced and the screen opens at once.
        if (AdHelper.interstitialAd.isReady()) {
            if (AdHelper.AD_INTERVAL_COUNT >= AdHelper.AD_INTERVAL_TARGET) {
                AdHelper.interstitialAd.showAd();
                // The listener is replaced on every ad show. The target activity starts in
                // onAdHidden, after the ad is closed, or at once if the ad fails to show.
                AdHelper.interstitialAd.setListener(new MaxAdListener() {
                    public void onAdLoaded(MaxAd ad) {
                        AdHelper.AD_RETRY_ATTEMPT = 0;
                    }
                    public void onAdHidden(MaxAd ad) {
                        AdHelper.loadInterstitialAd();
                        // Resetting to 1, not 0, means with a target of 3 the next two launches
                        // skip the ad and the third shows it.
                        AdHelper.AD_INTERVAL_COUNT = 1;
                        startActivity(i);
                    }
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        AdHelper.AD_RETRY_ATTEMPT++;
                        // Retry waits 2^min(6, attempts) seconds: attempt 1 waits 2 s, attempt 3
                        // waits 8 s, and from attempt 6 on it stays at 64 s.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, AdHelper.AD_RETRY_ATTEMPT)));
                        new Handler().postDelayed(AdHelper::loadInterstitialAd, delayMillis);
                    }
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        AdHelper.loadInterstitialAd();
                        // No ad came up, so the target screen opens at once.
                        startActivity(i);
                    }
                    public void onAdClicked(MaxAd ad) {}
                    public void onAdDisplayed(MaxAd ad) {}
                });

            } else {
                // Below the target, each launch only advances the count and opens the screen
                // without an ad.
                AdHelper.AD_INTERVAL_COUNT++;
                startActivity(i);
                finish();
            }

        } else { // in case ad is not ready
            startActivity(i);
            finish();
        }
    }


    /**
     * pBarContainer is the overlay over the player and is hidden once the player is ready. pBar
     * tracks the program request.
     */
    private void hideProgressBar() {
        if (pBarContainer.getVisibility() != View.INVISIBLE) {
            pBarContainer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * pBar tracks only the program request, independent of the player overlay.
     */
    private void showLoader() {
        if (pBar.getVisibility() != View.VISIBLE) {
            pBar.setVisibility(View.VISIBLE);
        }
    }


    private void hideLoader() {
        // GONE, not INVISIBLE, so the loader takes no space once the list arrives.
        if (pBar.getVisibility() != View.GONE) {
            pBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen, which triggers toggleFullScreen through
        // the listener.
        if (youTubePlayerView.isFullScreen()) {
            youTubePlayerView.exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the same back handling, including leaving full
        // screen first.
        onBackPressed();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
