/*
 * Plays one stream with ExoPlayer and, below it, lists programs fetched from the API in a
 * two-column grid. onCreate reads the stream address, title and optional user agent from the
 * launching intent, sets up the toolbar, banner and grid, and starts the program request. The
 * player is built and torn down by the lifecycle callbacks through initializePlayer and
 * releasePlayer, which share the player, mediaSource and playWhenReady fields.
 * PlaybackStateListener drives the buffering overlay and closes the screen when the stream ends.
 * toggleFullScreen switches between a landscape full-window video and the normal layout, and
 * tapping a program opens ListActivity through the interstitial gate in startNewActivity.
 */
package com.evnono.flowers.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.smarteist.autoimageslider.IndicatorView.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerActivity extends AppCompatActivity implements ProgramAdapter.OnItemClickListner {
    private PlayerView playerView;
    private ExoPlayer player;
    /**
     * Built in initializePlayer and kept so PlaybackStateListener can hand the same source back to
     * the player when it drops to idle.
     */
    private MediaSource mediaSource;
    /**
     * Parsed as a Uri in initializePlayer, so it must hold a playable stream address.
     */
    private String videoId;
    /**
     * Empty means no override; buildMediaSource then replaces it with the system http.agent
     * property, and that replacement is kept for later rebuilds.
     */
    private String userAgent = "";

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Spinner for the program list request. It is separate from pBarContainer, which covers the
     * video while it buffers.
     */
    private ProgressBar pBar;
    private RelativeLayout pBarContainer;
    private ImageButton fullScreen;
    private View toolbarLayout, videoLayout, dataLayout;

    private List<Program> programList = new ArrayList<>();

    private PlaybackStateListener playbackStateListener;
    private MaxAdView bannerAd;

    /**
     * Carried across releasePlayer and initializePlayer so a paused stream stays paused after the
     * activity comes back. It starts true so the first prepare plays at once.
     */
    private boolean playWhenReady = true;
    private boolean isFullScreen = false;
    /**
     * Tracks whether FLAG_FULLSCREEN is cleared. toggleFullScreen only adds or clears the flag
     * when this and the toolbar visibility agree.
     */
    private boolean isStatusBarVisible = true;
    /**
     * Height of the video layout just before entering full screen. It is restored on exit because
     * the full-screen pass overwrites the height with MATCH_PARENT.
     */
    private int cachedHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the stream address there is nothing to play, so the screen closes before any
        // layout is set. The return keeps initViews and the rest from running on an activity with
        // no content view.
        if (!getIntent().hasExtra("videoId")) {
            Toast.makeText(getApplicationContext(), "Video ID is not retrieved", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        videoId = getIntent().getStringExtra("videoId");

        // If the extra is absent, userAgent stays empty, which buildMediaSource treats as no
        // override.
        if(getIntent().hasExtra("userAgent"))
            userAgent = getIntent().getStringExtra("userAgent");

        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_player);

        initViews();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        initAds();

        initRecycleView();

        // Only wires the listener and the full-screen button. The ExoPlayer instance is created
        // later, in onStart or onResume.
        initPlayer();

        getContents();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarLayout = findViewById(R.id.toolbarContainer);

        videoLayout = findViewById(R.id.video_layout);
        dataLayout = findViewById(R.id.dataContainer);

        recyclerView = findViewById(R.id.recyclerView);
        playerView = findViewById(R.id.videoView);
        pBarContainer = findViewById(R.id.pBarContainer);
        pBar = findViewById(R.id.pBar);

        fullScreen = findViewById(R.id.exo_full);
        bannerAd = findViewById(R.id.adView);
    }

    private void initAds() {
        AdHelper.initBannerAd(bannerAd);
    }

    private void initPlayer() {
        playbackStateListener = new PlaybackStateListener();
        fullScreen.setOnClickListener(v -> toggleFullScreen());
    }

    private void initRecycleView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The spacing decoration uses the same two columns as the layout manager, with 15 dp
        // converted to pixels for the current density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void getContents() {
        // Stays visible until either callback runs; both paths hide it.
        showLoader();
        APIInterface api = APIClient.getClient().create(APIInterface.class);

        Call<List<Program>> call = api.getPrograms(Constants.API_KEY);
        call.enqueue(new Callback<List<Program>>() {
            @Override
            public void onResponse(Call<List<Program>> call, Response<List<Program>> response) {

                // body() is null for a response with an error status, so programList can become
                // null here and the branch below then shows the toast.
                programList = response.body();
                PlayerActivity.this.runOnUiThread(() -> {
                    hideLoader();
                    if (programList != null) {
                        // The adapter gets this activity as its click listener, so taps come back
                        // to onProgramClicked with an index into this same programList.
                        ProgramAdapter programAdapter = new ProgramAdapter(PlayerActivity.this, programList, true, PlayerActivity.this,10);
                        recyclerView.setAdapter(programAdapter);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Empty Programs!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<List<Program>> call, Throwable t) {
                PlayerActivity.this.runOnUiThread(() -> {
                    hideLoader();
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    @Override
    public void onProgramClicked(int position) {
        // position indexes programList, the same list given to the adapter.
        Program program = programList.get(position);

        startNewActivity(new Intent(PlayerActivity.this, ListActivity.class)
                .putExtra("content", "program")
                .putExtra("keyword", program.getKeyword())
                .putExtra("name", program.getName()));
    }

    private void showLoader() {
        if (pBar.getVisibility() != View.VISIBLE) {
            pBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoader() {
        if (pBar.getVisibility() != View.GONE) {
            pBar.setVisibility(View.GONE);
        }
    }

    private void initializePlayer() {
        // Reuses an existing player. A new one is built only after releasePlayer has nulled the
        // field, with track selection capped to standard-definition video sizes.
        if (player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        }
        playerView.setPlayer(player);
        // Restores the play or pause state saved by releasePlayer.
        player.setPlayWhenReady(playWhenReady);
        player.addListener(playbackStateListener);

        // Rebuilt on every call and stored in the field that PlaybackStateListener reuses when the
        // player goes idle.
        mediaSource = buildMediaSource(Uri.parse(videoId));

        player.setMediaSource(mediaSource);
        player.prepare();
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Falls back to the device's default HTTP agent string from the system properties; the
        // result is written back into the field.
        if (userAgent == null || userAgent.isEmpty()) userAgent = System.getProperty("http.agent");

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource
                .Factory()
                .setUserAgent(userAgent);

        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource
                .Factory(this, httpDataSourceFactory);

        // DefaultMediaSourceFactory picks the source type from the item's URI. DefaultDataSource
        // loads local and content URIs itself and sends HTTP ones through the factory carrying the
        // chosen user agent.
        return new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    private void releasePlayer() {
        if (player != null) {
            // Saved before release so the next initializePlayer resumes in the same play or pause
            // state.
            playWhenReady = player.getPlayWhenReady();
            player.removeListener(playbackStateListener);
            player.release();
            // Nulling the field makes onResume and initializePlayer build a fresh player the next
            // time they run.
            player = null;
        }
    }

    private void toggleFullScreen() {
        int orientation = getResources().getConfiguration().orientation;

        if (!isFullScreen) {
            // Read before the layout params change, so it captures the normal height. For example,
            // a 600 px video area is stored as 600 and put back on exit.
            cachedHeight = videoLayout.getHeight();

            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // Requesting an orientation locks it. The exit path below locks it to portrait
                // rather than unlocking it.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(params);

            // Hide other layouts
            if (dataLayout.getVisibility() == View.VISIBLE)
                dataLayout.setVisibility(View.GONE);

            // Both checks must hold, so a repeated entry does not add the flag again. The toolbar
            // and status bar are hidden together and restored together below.
            if (toolbarLayout.getVisibility() == View.VISIBLE && isStatusBarVisible) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isStatusBarVisible = false;
                toolbarLayout.setVisibility(View.GONE);
            }

            fullScreen.setImageResource(R.drawable.exo_controls_fullscreen_exit);
            isFullScreen = true;
        } else {
            // Exit always ends in portrait, whatever orientation the screen had before entering
            // full screen.
            if (orientation != Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // isFullScreen ensures an entry came first, so cachedHeight has been set by then.
            params.height = cachedHeight;
            videoLayout.setLayoutParams(params);

            if (dataLayout.getVisibility() != View.VISIBLE)
                dataLayout.setVisibility(View.VISIBLE);

            if (toolbarLayout.getVisibility() != View.VISIBLE && !isStatusBarVisible) {
                toolbarLayout.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isStatusBarVisible = true;
            }

            fullScreen.setImageResource(R.drawable.exo_controls_fullscreen_enter);
            isFullScreen = false;
        }
    }

    /**
     * Interstitial gate shared through AdHelper's static counters. When an ad is ready and
     * AD_INTERVAL_COUNT has reached AD_INTERVAL_TARGET, the ad is shown and the target activity
     * starts after the ad is dismissed, or when it fails to show. Otherwise the count grows by one
     * and the activity starts at once.
     */
    void startNewActivity(Intent intent) {
        // If no interstitial is loaded, the gate is skipped entirely and the count is left
        // unchanged.
        if (AdHelper.interstitialAd.isReady()) {
            if (AdHelper.AD_INTERVAL_COUNT >= AdHelper.AD_INTERVAL_TARGET) {
                AdHelper.interstitialAd.showAd();

                // The listener is set on each call so its callbacks start the intent captured for
                // this tap.
                AdHelper.interstitialAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        AdHelper.AD_RETRY_ATTEMPT = 0;
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        AdHelper.loadInterstitialAd();
                        // Reset to 1 instead of 0, so this navigation counts as the first of the
                        // next interval.
                        AdHelper.AD_INTERVAL_COUNT = 1;

                        startActivity(intent);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        AdHelper.AD_RETRY_ATTEMPT++;

                        // Exponential backoff capped at 2^6. Retry 1 waits 2 s, retry 3 waits 8 s,
                        // and retry 6 or later waits 64 s. onAdLoaded sets the attempt count back
                        // to 0.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, AdHelper.AD_RETRY_ATTEMPT)));
                        new Handler().postDelayed(AdHelper::loadInterstitialAd, delayMillis);
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        AdHelper.loadInterstitialAd();
                        // No ad came up, so the target screen opens at once.
                        startActivity(intent);
                    }
                });
            } else {
                AdHelper.AD_INTERVAL_COUNT += 1;

                startActivity(intent);
                // On these two paths the player screen closes after launching. The ad paths launch
                // without finishing it.
                finish();
            }
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 an activity can stay visible in multi-window mode while paused, so there the
        // player lives from onStart to onStop.
        if (Util.SDK_INT >= 24) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before API 24 the player is built here. On any version this also rebuilds it whenever
        // the field is null, such as after onPlayerError released it.
        if (Util.SDK_INT < 24 || player == null) {
            initializePlayer();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: before API 24 the player is released as soon as the activity pauses.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // While in full screen, back leaves full screen instead of closing the activity.
        if (isFullScreen) {
            toggleFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow follows the same rules as the back button, including leaving full
        // screen first.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Added in initializePlayer and removed in releasePlayer before the release, so its callbacks
     * run only while player is non-null.
     */
    private class PlaybackStateListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                // When the player drops to idle, the stored source is set again and prepared, so
                // the same stream loads once more.
                case ExoPlayer.STATE_IDLE:
                    player.setMediaSource(mediaSource);
                    player.prepare();
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    // pBarContainer covers the video while it buffers and is hidden once playback
                    // is ready.
                    if (pBarContainer.getVisibility() != View.VISIBLE) {
                        pBarContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case ExoPlayer.STATE_READY:
                    if (pBarContainer.getVisibility() != View.GONE) {
                        pBarContainer.setVisibility(View.GONE);
                    }
                    break;
                case ExoPlayer.STATE_ENDED:
                    // The end of the stream closes the screen.
                    Toast.makeText(getApplicationContext(), "Video finished playing", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            if (pBarContainer.getVisibility() != View.GONE) {
                pBarContainer.setVisibility(View.GONE);
            }
            // releasePlayer nulls the player, so playback stays stopped until onStart or onResume
            // builds a new one. The dialog only informs and offers no retry.
            releasePlayer();
            new AlertDialog.Builder(PlayerActivity.this)
                    .setTitle("Cannot play")
                    .setMessage("Stream is currently offline! Try again later")
                    .setCancelable(true)
                    .setNeutralButton(android.R.string.ok, (dialog, i) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }
}
