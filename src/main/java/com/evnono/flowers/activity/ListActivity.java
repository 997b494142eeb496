/*
 * Shows a paged list of videos fetched from the app's server and opens ItemActivity for the one
 * tapped. onCreate reads the required name extra for the title and an optional content extra that
 * selects one of three endpoints: best programs, program videos filtered by keyword, or the
 * default list. getVideos requests currentPage and appends the results to dataList, which
 * DataAdapter also holds. It advances currentPage only while more pages remain, showing the Load
 * more button in that case. Item taps go through startNewActivity, which may show an interstitial
 * ad before navigating.
 */
package com.evnono.flowers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.R;
import com.evnono.flowers.adapter.DataAdapter;
import com.evnono.flowers.api.APIClient;
import com.evnono.flowers.api.APIInterface;
import com.evnono.flowers.model.YouTube;
import com.evnono.flowers.util.AdHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own item click listener, passed to DataAdapter in initRecyclerView.
 */
public class ListActivity extends AppCompatActivity implements DataAdapter.OnItemClickListner{

    private MaxAdView bannerAd;
    private Toolbar toolbar;
    private ProgressBar pBar;
    private Button btnLoadMore;
    private RecyclerView recyclerView;
    private DataAdapter dataAdapter;
    /**
     * At most one flag is set, since content holds a single value; getVideos checks isBestPrograms
     * first, and with neither flag set the default list is used.
     */
    private boolean isBestPrograms = false;
    private boolean isProgram = false;
    /**
     * Read only in program mode, and passed to the request as it came from the intent, including
     * null if the keyword extra is absent.
     */
    private String keyword;

    /**
     * The same list object is given to DataAdapter, so it must be changed in place and followed by
     * a notify call for the screen to update.
     */
    private final List<YouTube.Content> dataList = new ArrayList<>();

    /**
     * currentPage is the next page to request and starts at 1; totalPages is copied from each
     * response that has a body.
     */
    int currentPage = 1, totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the name extra the activity finishes before setting a layout, so no view is
        // looked up and no request is made.
        if (!getIntent().hasExtra("name")){
            Toast.makeText(getApplicationContext(), "Title not received!", Toast.LENGTH_SHORT).show();
            finish();
        }
        else {

            String category_name = getIntent().getStringExtra("name");
            // Only the values best_programs and program change the mode; any other value, or no
            // extra, falls through to the default list.
            if (getIntent().hasExtra("content")){
                String content = getIntent().getStringExtra("content");
                if (content != null && content.equals("best_programs")){
                    this.isBestPrograms = true;
                }
                if (content != null && content.equals("program")){
                    this.isProgram = true;
                    this.keyword = getIntent().getStringExtra("keyword");
                }
            }

            setContentView(R.layout.activity_list);
            initViews();
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(category_name);
            }
            // initRecyclerView must attach the adapter before getVideos runs, because responses
            // append to dataList and notify that adapter.
            initAds();
            initRecyclerView();
            initListeners();
            getVideos();
        }
    }

    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        pBar = findViewById(R.id.pBar);
        btnLoadMore = findViewById(R.id.btnLoadMore);
        recyclerView = findViewById(R.id.recyclerView);
        bannerAd = findViewById(R.id.adView);
    }

    private void initAds(){
        AdHelper.initBannerAd(bannerAd);
    }

    private void initListeners(){
        btnLoadMore.setOnClickListener(view -> {
            // currentPage was already advanced by the previous response, so this fetches the
            // following page. While a page is loading the loader shows and the tap is ignored, so
            // no page is fetched twice.
            if (pBar.getVisibility() != View.VISIBLE) getVideos();
        });
    }

    private void initRecyclerView(){
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new LayoutMarginDecoration(20));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        dataAdapter = new DataAdapter(this, dataList, this);
        recyclerView.setAdapter(dataAdapter);
    }

    /**
     * Shows the loader, then queues one request for currentPage on the endpoint chosen by the mode
     * flags. The three branches handle replies the same way and differ only in the call and in one
     * toast text.
     */
    private void getVideos() {
        showLoader();
        final APIInterface api = APIClient.getClient().create(APIInterface.class);
        if (isBestPrograms){
            Call<YouTube> call = api.getBestVideos("Android-App", currentPage);
            call.enqueue(new Callback<YouTube>() {
                @Override
                public void onResponse(Call<YouTube> call, Response<YouTube> response) {
                    final YouTube youTube = response.body();
                    // runOnUiThread keeps view and adapter updates on the main thread, whichever
                    // thread delivers the callback.
                    runOnUiThread(() -> {
                        hideLoader();
                        // A null body, as Retrofit gives for a non-success response, leaves
                        // currentPage and the Load more button as they were.
                        if (youTube != null){
                            totalPages = youTube.getTotalPages();
                            List<YouTube.Content> contentList = youTube.getContents();
                            // An empty page still shows a toast and then updates the paging state
                            // below.
                            if (!contentList.isEmpty()){
                                dataList.addAll(contentList);
                                dataAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), "No videos found!", Toast.LENGTH_SHORT).show();
                            }
                            // Example: with totalPages 3, loading page 1 moves currentPage to 2
                            // and shows the button; after page 3 loads, currentPage stays at 3 and
                            // the button hides.
                            if(currentPage < totalPages){
                                currentPage++;
                                showLoadButton();
                            } else{
                                hideLoadButton();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Empty videos data!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                @Override
                public void onFailure(Call<YouTube> call, Throwable t) {
                    runOnUiThread(() -> {
                        hideLoader();
                        Toast.makeText(getApplicationContext(), "Cannot connect to server! Try again", Toast.LENGTH_LONG).show();
                    });
                }
            });
        } else if(isProgram){
            // Same reply handling as the best-programs branch, but the request also carries the
            // keyword from the intent.
            Call<YouTube> call = api.getProgramVideos("Android-App", keyword, currentPage);
            call.enqueue(new Callback<YouTube>() {
                @Override
                public void onResponse(Call<YouTube> call, Response<YouTube> response) {
                    final YouTube youTube = response.body();
                    runOnUiThread(() -> {
                        hideLoader();
                        if (youTube != null){
                            totalPages = youTube.getTotalPages();
                            List<YouTube.Content> contentList = youTube.getContents();
                            if (!contentList.isEmpty()){
                                dataList.addAll(contentList);
                                dataAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), "No videos found!", Toast.LENGTH_SHORT).show();
                            }
                            if(currentPage < totalPages){
                                currentPage++;
                                showLoadButton();
                            } else{
                                hideLoadButton();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Empty programs data!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                @Override
                public void onFailure(Call<YouTube> call, Throwable t) {
                    runOnUiThread(() -> {
                        hideLoader();
                        Toast.makeText(getApplicationContext(), "Cannot connect to server! Try again", Toast.LENGTH_LONG).show();
                    });
                }
            });
        } else {
            // Default branch, used when neither mode flag is set; it requests the general list for
            // currentPage.
            Call<YouTube> call = api.getVideos("Android-App", currentPage);
            call.enqueue(new Callback<YouTube>() {
                @Override
                public void onResponse(Call<YouTube> call, Response<YouTube> response) {
                    final YouTube youTube = response.body();
                    runOnUiThread(() -> {
                        hideLoader();
                        if (youTube != null){
                            totalPages = youTube.getTotalPages();
                            List<YouTube.Content> contentList = youTube.getContents();
                            if (!contentList.isEmpty()){
                                dataList.addAll(contentList);
                                dataAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), "No videos found!", Toast.LENGTH_SHORT).show();
                            }
                            if(currentPage < totalPages){
                                currentPage++;
                                showLoadButton();
                            } else{
                                hideLoadButton();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Empty videos data!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                @Override
                public void onFailure(Call<YouTube> call, Throwable t) {
                    runOnUiThread(() -> {
                        hideLoader();
                        Toast.makeText(getApplicationContext(), "Cannot connect to server! Try again", Toast.LENGTH_LONG).show();
                    });
                }
            });
        }
    }

    /**
     * position indexes dataList, the list the adapter displays. The item's link becomes
     * ItemActivity's file_id, and no content extra is passed, so ItemActivity uses its
     * multi-quality extraction path.
     */
    @Override
    public void onVideoClicked(int position) {
        YouTube.Content content = dataList.get(position);
        Intent i = new Intent(this, ItemActivity.class)
            .putExtra("file_id", content.getLink())
            .putExtra("title", content.getTitle());
        startNewActivity(i);
    }

    /**
     * Uses the interstitial and counters held in AdHelper, the same ones ItemActivity uses, so
     * navigations on either screen count toward one target. If no ad is ready, the screen opens
     * without counting. At or above the target, the ad shows and the screen opens once the ad is
     * hidden or fails to display. After a dismissal the count resets to 1; below the target each
     * navigation adds one.
     */
    void startNewActivity(Intent intent){
        if (!AdHelper.interstitialAd.isReady()){
            startActivity(intent);
            return;
        }
        if (AdHelper.AD_INTERVAL_COUNT >= AdHelper.AD_INTERVAL_TARGET){
            AdHelper.interstitialAd.showAd();
            AdHelper.interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdDisplayed(MaxAd ad) {}

                @Override
                public void onAdHidden(MaxAd ad) {
                    AdHelper.loadInterstitialAd();
                    AdHelper.AD_INTERVAL_COUNT = 1;
                    startActivity(intent);
                }

                @Override
                public void onAdClicked(MaxAd ad) {}

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // Backoff before reloading: attempt 2 waits 4 s, attempt 5 waits 32 s, and the
                    // exponent stops at 6, so no wait exceeds 64 s.
                    AdHelper.AD_RETRY_ATTEMPT++;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, AdHelper.AD_RETRY_ATTEMPT)));
                    new Handler().postDelayed(AdHelper::loadInterstitialAd, delayMillis);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // A display failure reloads the ad without resetting AD_INTERVAL_COUNT, so the
                    // next navigation tries to show an ad again.
                    AdHelper.loadInterstitialAd();
                    // No ad came up, so the target screen opens at once.
                    startActivity(intent);
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    AdHelper.AD_RETRY_ATTEMPT = 0;
                }
            });

        } else {
            AdHelper.AD_INTERVAL_COUNT++;
            startActivity(intent);
        }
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
     * The Load more button is visible only while the last response reported pages beyond the one
     * just loaded.
     */
    private void showLoadButton(){
        if (btnLoadMore.getVisibility() != View.VISIBLE){
            btnLoadMore.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadButton(){
        if (btnLoadMore.getVisibility() != View.GONE){
            btnLoadMore.setVisibility(View.GONE);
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

    /**
     * Each of these lifecycle methods only calls the superclass, so nothing extra happens on
     * pause, resume or destroy.
     */
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
