/*
 * Home screen: it reads an optional note from the launching intent, builds the layout, then wires
 * the banner ad, drawer, menu, slider, video list and click handlers before requesting slider
 * images. The latest-videos request is made only after slider data arrives with a non-null body,
 * and a network failure on either request closes the screen. Card, list and "latest" taps go
 * through startNewActivity, which shares the interstitial counters and retry state held in
 * AdHelper, so an ad can sit between this screen and the next. Back first closes an open drawer,
 * and otherwise needs a second tap within two seconds to leave.
 */
package com.evnono.flowers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.BuildConfig;
import com.evnono.flowers.R;
import com.evnono.flowers.adapter.DataAdapter;
import com.evnono.flowers.adapter.ImageSliderAdapter;
import com.evnono.flowers.adapter.MenuAdapter;
import com.evnono.flowers.api.APIClient;
import com.evnono.flowers.api.APIInterface;
import com.evnono.flowers.model.Sliders;
import com.evnono.flowers.model.YouTube;
import com.evnono.flowers.util.AdHelper;
import com.evnono.flowers.util.Constants;
import com.evnono.flowers.util.Utils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.views.DuoMenuView;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's click interface so that DataAdapter can report row taps back through
 * onVideoClicked with the tapped position.
 */
public class MainActivity extends AppCompatActivity implements DataAdapter.OnItemClickListner {

    private DuoDrawerLayout mDuoDrawerLayout;
    private DuoMenuView mDuoMenuView;
    /**
     * onCreate replaces this list with the menuOptions string array before initMenu hands it to
     * MenuAdapter.
     */
    private ArrayList<String> mTitles = new ArrayList<>();

    private SliderView sliderView;
    private ImageSliderAdapter sliderAdapter;

    private Toolbar toolbar;
    private RecyclerView rvLatest;
    private BootstrapButton btnLatest;
    private ProgressBar pbarLatest;
    private CardView cvLiveTV, cvProgram, cvBestProgram;
    private ImageView qurekaBanner;

    private TextView menuPrivacy, menuAbout, menuRate, menuShare;
    private AlertDialog alertDialog;

    private DataAdapter dataAdapter;
    /**
     * Holds the contents of the last successful video response; onVideoClicked indexes it by
     * adapter position, so it must stay the same list that was passed to the adapter.
     */
    private List<YouTube.Content> dataList = new ArrayList<>();
    private MaxAdView bannerAd;
    private TextView txtAppNote;

    /**
     * Set by the first back press and cleared again by a delayed Handler task, which opens a
     * two-second exit window.
     */
    private boolean doubleBackToExitPressedOnce=false;

    /**
     * An empty string means no note; initListeners shows the note view only when this value
     * differs from "".
     */
    private String appNote = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
        if (getIntent().hasExtra("app_note")){
            appNote = getIntent().getStringExtra("app_note");
        }
        // The order matters: initViews must run first because every later init reads the bound
        // views. setSupportActionBar comes before initDrawer, whose toggle uses the toolbar.
        // getSliders runs last because its callback fills the adapter that initSliderView creates.
        setContentView(R.layout.activity_main);
        initViews();
        initAds();
        setSupportActionBar(toolbar);
        initDrawer();
        initMenu();
        initSliderView();
        initRecyclerView();
        initListeners();
        getSliders();
    }

    private void initViews(){
        mDuoDrawerLayout = findViewById(R.id.drawer);
        toolbar = findViewById(R.id.toolbar);
        sliderView = findViewById(R.id.sliderView);
        cvLiveTV = findViewById(R.id.cvLiveTV);
        cvBestProgram = findViewById(R.id.cvBestProgram);
        cvProgram = findViewById(R.id.cvProgram);
        qurekaBanner = findViewById(R.id.qureka_banner);
        rvLatest = findViewById(R.id.rvLatest);
        btnLatest = findViewById(R.id.btnLatest);
        pbarLatest = findViewById(R.id.pbLatest);
        menuPrivacy = findViewById(R.id.menu_privacy);
        menuAbout = findViewById(R.id.menu_about);
        menuRate = findViewById(R.id.menu_rate);
        menuShare = findViewById(R.id.menu_share);
        bannerAd = findViewById(R.id.adView);
        txtAppNote = findViewById(R.id.appNote);
    }

    private void initAds(){
        AdHelper.initBannerAd(bannerAd);
    }

    private void initDrawer(){
        // The menu view comes from the drawer layout itself, and initMenu sets its listener and
        // adapter, so initDrawer must run before initMenu.
        mDuoMenuView = (DuoMenuView) mDuoDrawerLayout.getMenuView();
        DuoDrawerToggle drawerToggle = new DuoDrawerToggle(this,
                mDuoDrawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        mDuoDrawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * Option positions 1 to 3 are handled: 1 opens ProgramActivity with content "live_tv", 2 opens
     * ProgramActivity with no extra, and 3 opens the app_qureka URL in a custom tab. Any other
     * position, including 0, only closes the drawer. These starts call startActivity directly, so
     * they never count toward or show an interstitial.
     */
    private void initMenu(){
        // Config option
        MenuAdapter mMenuAdapter = new MenuAdapter(mTitles);
        mDuoMenuView.setOnMenuClickListener(new DuoMenuView.OnMenuClickListener() {
            @Override
            public void onFooterClicked() {
            }
                @Override
            public void onHeaderClicked() {
            }

            @Override
            public void onOptionClicked(int position, Object objectClicked) {
                switch (position){
                    case 1:
                        startActivity(new Intent(MainActivity.this, ProgramActivity.class).putExtra("content", "live_tv"));
                        break;
                    case 2:
                        startActivity(new Intent(MainActivity.this, ProgramActivity.class));
                        break;
                    case 3:
                        CustomTabsHelperFragment.open(MainActivity.this, Utils.mCustomTabsIntent,
                                Uri.parse(getResources().getString(R.string.app_qureka)), Utils.mCustomTabsFallback);
                        break;
                }
                mDuoDrawerLayout.closeDrawer();
            }
        });
        mDuoMenuView.setAdapter(mMenuAdapter);
        // Marks the first menu entry as selected when the drawer first appears.
        mMenuAdapter.setViewSelected(0, true);
    }

    private void initSliderView(){
        sliderAdapter = new ImageSliderAdapter(this);
        sliderView.setSliderAdapter(sliderAdapter);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.THIN_WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        // Auto-cycling is switched on here with no items yet; startAutoCycle is called again once
        // the sliders arrive.
        sliderView.setAutoCycle(true);
    }

    private void getSliders(){

        // A fresh service proxy is created from APIClient's client on each request.
        APIInterface api = APIClient.getClient().create(APIInterface.class);
        Call<List<Sliders>> call = api.getSliders(Constants.API_KEY);
        call.enqueue(new Callback<List<Sliders>>() {
            @Override
            public void onResponse(Call<List<Sliders>> call, Response<List<Sliders>> response) {
                // Retrofit returns a null body for an unsuccessful HTTP response, which lands in
                // the toast branch below.
                List<Sliders> sliders = response.body();

                runOnUiThread(() -> {
                    if (sliders != null){
                        sliderAdapter.addItems(sliders);
                        sliderView.startAutoCycle();
                        // Videos are chained behind the sliders, so a null slider body leaves the
                        // video list empty and the progress bar untouched.
                        getVideos();
                    }else {
                        Toast.makeText(getApplicationContext(), "Empty Sliders Data!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<List<Sliders>> call, Throwable t) {
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    // A transport failure shows the error message and closes the home screen
                    // rather than leaving it half filled.
                    finish();
                });
            }
        });
    }

    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvLatest.setLayoutManager(layoutManager);
        // With nested scrolling off, the list does not scroll on its own inside its parent layout.
        rvLatest.setNestedScrollingEnabled(false);
        rvLatest.addItemDecoration(new LayoutMarginDecoration(10));
    }

    private void getVideos(){
        showPB();
        APIInterface api = APIClient.getClient().create(APIInterface.class);
        // Always asks for the first page with the fixed "Android-App" argument; there is no paging
        // here.
        Call<YouTube> call = api.getVideos("Android-App", 1);
        call.enqueue(new Callback<YouTube>() {
            @Override
            public void onResponse(Call<YouTube> call, Response<YouTube> response) {
                YouTube data = response.body();
                runOnUiThread(() -> {
                    hidePB();
                    if (data != null){
                        // Replaces dataList, so onVideoClicked reads from the same list that the
                        // new adapter shows.
                        dataList = data.getContents();
                        if (!dataList.isEmpty()){
                            // Passes this activity both as context and as the row-click listener.
                            dataAdapter = new DataAdapter(MainActivity.this, dataList, 5, MainActivity.this);
                            rvLatest.setAdapter(dataAdapter);
                        }else {
                            Toast.makeText(getApplicationContext(), "Videos not found!", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Empty videos data!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<YouTube> call, Throwable t) {
                runOnUiThread(() -> {
                    hidePB();
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        });
    }

    private void initListeners(){
        Utils.initAppRater(this);
        // Prepares the shared custom-tab intent and fallback that menu option 3 and the banner
        // click both read from Utils.
        Utils.InitCustomTab(this,getResources().getString(R.string.app_qureka));
        String dialogTitle = "About";
        // The version and build shown here are this build's constants and are not read from the
        // package.
        String dialogMsg = "App name: " + getResources().getString(R.string.app_name)
                + "\nVersion: " + BuildConfig.VERSION_NAME + "\nBuild: " + BuildConfig.VERSION_CODE;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMsg);
        builder.setNeutralButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        // The About dialog is built once here and reused on every tap of menuAbout.
        alertDialog = builder.create();

        // The card clicks go through startNewActivity, so each one counts toward the interstitial
        // interval. The privacy, rate and share entries do not.
        cvLiveTV.setOnClickListener(view -> {
            startNewActivity(new Intent(MainActivity.this, ProgramActivity.class).putExtra("content", "live_tv"));
        });
        cvBestProgram.setOnClickListener(view -> {
            startNewActivity(new Intent(MainActivity.this, ListActivity.class)
                    .putExtra("content", "best_programs").putExtra("name", "Best of Flowers"));
        });
        cvProgram.setOnClickListener(view -> {
            startNewActivity(new Intent(MainActivity.this, ProgramActivity.class));
        });
        qurekaBanner.setOnClickListener(view -> {
            CustomTabsHelperFragment.open(MainActivity.this, Utils.mCustomTabsIntent,
                    Uri.parse(getResources().getString(R.string.app_qureka)), Utils.mCustomTabsFallback);
        });
        btnLatest.setOnClickListener(view -> {
            startNewActivity(new Intent(MainActivity.this, ListActivity.class).putExtra("name", "Latest Videos"));
        });
        menuPrivacy.setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
        });
        menuAbout.setOnClickListener(view -> {
            alertDialog.show();
        });
        menuRate.setOnClickListener(view -> {
            Utils.rateApp(MainActivity.this);
        });
        menuShare.setOnClickListener(view -> {
            Utils.shareApp(MainActivity.this);
        });
        // The note view is made visible only for a non-empty note, so without one its visibility
        // stays as the layout sets it.
        if (!appNote.equals("")){
            txtAppNote.setText(appNote);
            if (txtAppNote.getVisibility() != View.VISIBLE)
                txtAppNote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility is checked before it is set, so repeated calls change nothing once the bar is
     * already in the wanted state.
     */
    private void showPB(){
        if (pbarLatest.getVisibility() != View.VISIBLE)
            pbarLatest.setVisibility(View.VISIBLE);
    }

    private void hidePB(){
        if (pbarLatest.getVisibility() != View.GONE)
            pbarLatest.setVisibility(View.GONE);
    }

    /**
     * If an interstitial is loaded and AD_INTERVAL_COUNT has reached AD_INTERVAL_TARGET, the ad is
     * shown and the intent is held until the ad is hidden or fails to display. Otherwise the count
     * goes up and the screen opens at once. When no ad is ready, the count is left unchanged. For
     * example, with a target of 3 and the count reset to 1 after an ad, the next taps go 1→2 and
     * 2→3 with no ad, and the third tap shows one.
     */
    private void startNewActivity(Intent intent){
        if (AdHelper.interstitialAd.isReady()){
            if (AdHelper.AD_INTERVAL_COUNT >= AdHelper.AD_INTERVAL_TARGET){
                AdHelper.interstitialAd.showAd();
                // Setting this listener replaces any earlier listener on the shared interstitial,
                // so every callback below captures this call's intent.
                AdHelper.interstitialAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        // A successful load clears the retry count, so the next failure starts the
                        // backoff again at two seconds.
                        AdHelper.AD_RETRY_ATTEMPT = 0;
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {

                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        AdHelper.loadInterstitialAd();
                        // The count restarts at 1, not 0, which shortens the gap before the next
                        // ad by one navigation.
                        AdHelper.AD_INTERVAL_COUNT=1;
                        // On the ad path the pending intent starts here, or in onAdDisplayFailed
                        // when the ad cannot be shown.
                        startActivity(intent);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        AdHelper.AD_RETRY_ATTEMPT++;
                        // Exponential backoff: attempt 1 waits 2 s, attempt 3 waits 8 s, and from
                        // attempt 6 on the exponent is capped, so each wait is 64 s.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, AdHelper.AD_RETRY_ATTEMPT)));
                        // The Handler binds to the looper of the thread running this callback.
                        new Handler().postDelayed(AdHelper::loadInterstitialAd, delayMillis);
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        AdHelper.loadInterstitialAd();
                        // No ad came up, so the target screen opens at once.
                        startActivity(intent);
                    }
                });
            }else {
                AdHelper.AD_INTERVAL_COUNT++;
                startActivity(intent);
            }
        }else {
            startActivity(intent);
        }
    }

    @Override
    public void onVideoClicked(int position) {
        // The position comes from the adapter and indexes dataList, which that adapter was built
        // from.
        YouTube.Content data = dataList.get(position);
        startNewActivity(new Intent(MainActivity.this, ItemActivity.class)
                            .putExtra("file_id", data.getLink())
                            .putExtra("title", data.getTitle()));
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, back only closes it and does not count toward the double-tap
        // exit.
        if (mDuoDrawerLayout.isDrawerOpen(Gravity.START))
            mDuoDrawerLayout.closeDrawer(Gravity.START);
        else{
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            }else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Tap again to EXIT!", Toast.LENGTH_SHORT).show();
                // After 2000 ms the flag resets, so a second press after that window shows the
                // toast again instead of exiting.
                new Handler().postDelayed(() -> {
                    doubleBackToExitPressedOnce = false;
                }, 2000);
            }
        }
    }
}
