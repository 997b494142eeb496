/*
 * Shows either live TV channels or programs in a two-column grid, chosen once in onCreate from the
 * "content" extra. getContents makes a single API request for the chosen kind, fills the grid on
 * success and closes the screen on failure. Live TV entries marked hidden are dropped before
 * display. Taps go through onProgramClicked or onTvClicked, which build an intent and pass it to
 * startNewActivity. That is the same interstitial gate PlayerActivity uses, except that this
 * screen never finishes itself after launching.
 */
package com.evnono.flowers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.R;
import com.evnono.flowers.adapter.LiveTVAdapter;
import com.evnono.flowers.adapter.ProgramAdapter;
import com.evnono.flowers.api.APIClient;
import com.evnono.flowers.api.APIInterface;
import com.evnono.flowers.model.LiveTV;
import com.evnono.flowers.model.Program;
import com.evnono.flowers.util.AdHelper;
import com.evnono.flowers.util.Constants;
import com.evnono.flowers.util.GridSpacingItemDecoration;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.smarteist.autoimageslider.IndicatorView.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgramActivity extends AppCompatActivity
        implements ProgramAdapter.OnItemClickListner, LiveTVAdapter.OnItemClickListner {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ProgressBar pBar;

    /**
     * Only one of the two adapters and lists is ever filled, depending on isLiveTV.
     */
    private LiveTVAdapter tvAdapter;
    private ProgramAdapter programAdapter;

    /**
     * Holds only the visible channels, so adapter positions index this list rather than the raw
     * response.
     */
    private List<LiveTV> liveTVList = new ArrayList<>();
    private List<Program> programList = new ArrayList<>();

    private MaxAdView bannerAd;

    /**
     * Only the exact content value "live_tv" sets it. A missing extra, null or any other value
     * shows programs.
     */
    private boolean isLiveTV = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("content")) {
            String content = getIntent().getStringExtra("content");
            if (content != null)
                if (content.equals("live_tv"))
                    isLiveTV = true;
        }

        setContentView(R.layout.activity_program);

        initViews();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (isLiveTV)
                getSupportActionBar().setTitle("Live TV");
            else
                getSupportActionBar().setTitle("Programs");
        }

        initAds();

        initRecyclerView();

        getContents();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        pBar = findViewById(R.id.pBar);
        recyclerView = findViewById(R.id.recyclerView);
        bannerAd = findViewById(R.id.adView);
    }

    private void initAds() {
        AdHelper.initBannerAd(bannerAd);
    }

    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void getContents() {
        showLoader();

        final APIInterface api = APIClient.getClient().create(APIInterface.class);

        //get LiveTV
        if (isLiveTV) {
            Call<List<LiveTV>> call = api.getLiveTV(Constants.API_KEY);

            call.enqueue(new Callback<List<LiveTV>>() {
                @Override
                public void onResponse(Call<List<LiveTV>> call, Response<List<LiveTV>> response) {
                    // body() is null for an error status, so such responses get the same
                    // empty-data toast as an empty list.
                    List<LiveTV> liveTVs = response.body();
                    if (liveTVs != null && liveTVs.size() != 0)
                    {
                        for (int i = 0; i < liveTVs.size(); i++) {
                            // An entry is kept only when its hidden value is 0. For example, five
                            // channels with two marked hidden leave three rows, at positions 0 to
                            // 2.
                            if (liveTVs.get(i).getHidden() == 0)
                                liveTVList.add(liveTVs.get(i));
                        }
                        // If every entry is hidden, the grid gets an empty adapter and no toast
                        // appears, because the emptiness check ran on the unfiltered list.
                        ProgramActivity.this.runOnUiThread(() -> {
                            hideLoader();
                            tvAdapter = new LiveTVAdapter(ProgramActivity.this, liveTVList, true, ProgramActivity.this);
                            recyclerView.setAdapter(tvAdapter);
                        });
                    }
                    else {
                        ProgramActivity.this.runOnUiThread(() -> {
                            hideLoader();
                            Toast.makeText(getApplicationContext(), "Empty Live TVs Data!", Toast.LENGTH_SHORT).show();
                        });
                    }
                }

                @Override
                public void onFailure(Call<List<LiveTV>> call, Throwable t) {
                    ProgramActivity.this.runOnUiThread(() -> {
                        hideLoader();
                        Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        // Unlike the empty-data case, a network or parsing failure closes the
                        // screen after showing the error.
                        finish();
                    });
                }
            });
        }else {
            //get Programs
            Call<List<Program>> call = api.getPrograms(Constants.API_KEY);

            call.enqueue(new Callback<List<Program>>() {
                @Override
                public void onResponse(Call<List<Program>> call, Response<List<Program>> response) {
                    // Replaces the list wholesale. It can become null, which the branch below
                    // reports with a toast.
                    programList = response.body();
                    ProgramActivity.this.runOnUiThread(() -> {
                        hideLoader();
                        if (programList != null) {
                            programAdapter = new ProgramAdapter(ProgramActivity.this, programList, true, ProgramActivity.this);
                            recyclerView.setAdapter(programAdapter);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Empty Programs Data!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Call<List<Program>> call, Throwable t) {
                    ProgramActivity.this.runOnUiThread(() -> {
                        hideLoader();
                        Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    });
                }
            });
        }
    }

    @Override
    public void onProgramClicked(int position) {
        // Uses the same indices the ProgramAdapter was built with.
        Program program = programList.get(position);

        startNewActivity(new Intent(ProgramActivity.this, ListActivity.class)
                .putExtra("content", "program")
                .putExtra("keyword", program.getKeyword())
                .putExtra("name", program.getName()));
    }

    @Override
    public void onTvClicked(int position) {
        // position comes from LiveTVAdapter, built over the filtered liveTVList, so it lines up
        // with this list.
        LiveTV tv = liveTVList.get(position);
        Intent intent;

        // The type string picks the target. "player" plays the URL in PlayerActivity with the
        // channel's user agent, "youtube" opens VideoActivity flagged as live TV, and "yt-hls"
        // passes the type and URL to ItemActivity.
        switch (tv.getType()) {
            case "player":
                intent = new Intent(ProgramActivity.this, PlayerActivity.class)
                        .putExtra("videoId", tv.getUrl())
                        .putExtra("title", tv.getTitle())
                        .putExtra("userAgent", tv.getUseragent());
                break;
            case "youtube":
                intent = new Intent(ProgramActivity.this, VideoActivity.class)
                        .putExtra("livetv", true)
                        .putExtra("videoId", tv.getUrl())
                        .putExtra("title", tv.getTitle());
                break;
            case "yt-hls":
                intent = new Intent(ProgramActivity.this, ItemActivity.class)
                        .putExtra("content", tv.getType())
                        .putExtra("file_id", tv.getUrl())
                        .putExtra("title", tv.getTitle());
                break;
            default:
                // Any other type hands the raw URL to whichever app on the device handles it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tv.getUrl()));
                break;
        }
        startNewActivity(intent);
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

    /**
     * Shows the interstitial when one is loaded and the shared AdHelper counter has reached its
     * target, then launches the intent once the ad closes or fails to display. Otherwise it
     * increments the counter and launches at once. This screen stays open on every path, so back
     * returns to the grid.
     */
    void startNewActivity(Intent intent) {
        if (AdHelper.interstitialAd.isReady()) {
            if (AdHelper.AD_INTERVAL_COUNT >= AdHelper.AD_INTERVAL_TARGET) {
                AdHelper.interstitialAd.showAd();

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
                        // Reset to 1, so this launch counts toward the next interval.
                        AdHelper.AD_INTERVAL_COUNT = 1;

                        startActivity(intent);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        AdHelper.AD_RETRY_ATTEMPT++;

                        // The wait doubles with each failed load up to 2^6: 2 s after the first
                        // failure, 16 s after the fourth, and 64 s from the sixth on. onAdLoaded
                        // sets the attempt count back to 0.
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
                // Each launch that skips the ad moves the counter one step. With the count one
                // below its target, this launch brings it to the target, and the next tap shows
                // the ad if one is loaded.
                AdHelper.AD_INTERVAL_COUNT += 1;
                startActivity(intent);
            }
        } else {
            // With no loaded ad there is no gate, and the counter stays as it is.
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back and closes this screen.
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
