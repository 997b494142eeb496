/*
 * Shows the privacy policy on a screen with an up-navigating toolbar and a banner ad. onCreate
 * binds the views, installs the toolbar as the action bar, starts the banner and then asks the
 * server for the app contents with the API key. Either callback hides the progress bar on the UI
 * thread. It then renders the policy as styled HTML or shows a toast.
 */
package com.evnono.flowers.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.evnono.flowers.R;
import com.evnono.flowers.api.APIClient;
import com.evnono.flowers.api.APIInterface;
import com.evnono.flowers.model.App;
import com.evnono.flowers.util.AdHelper;
import com.evnono.flowers.util.Constants;
import com.applovin.mediation.ads.MaxAdView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the app's privacy policy, read from the App contents. The policy may hold HTML.
 */
public class PrivacyActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressBar pBar;
    private TextView txtPrivacy;
    private MaxAdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // initViews has to run first, because setSupportActionBar and AdHelper.initBannerAd read
        // the fields it fills and would otherwise get null.
        initViews();
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null, so the up button and title are set only when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Privacy policy");
        }
        AdHelper.initBannerAd(bannerAd);
        getPrivacyPolicy();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        pBar = findViewById(R.id.pBar);
        txtPrivacy = findViewById(R.id.txtPrivacy);
        bannerAd = findViewById(R.id.adView);
    }

    /**
     * The request is asynchronous, so pBar stays visible until onResponse or onFailure runs.
     */
    private void getPrivacyPolicy() {
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        service.getAppContents(Constants.API_KEY).enqueue(new Callback<App>() {
            @Override
            public void onResponse(Call<App> call, Response<App> response) {
                // Retrofit gives a null body for a non-2xx reply, so a rejected key ends in the
                // "Empty privacy policy!" toast rather than an exception.
                App app = response.body();
                // Views may be touched only on the UI thread; if the callback is already there,
                // runOnUiThread runs the block at once.
                runOnUiThread(() -> {
                    pBar.setVisibility(View.GONE);
                    if (app != null && app.getAppPrivacyPolicy() != null) {
                        // The policy's HTML tags become styled text, and COMPACT mode separates
                        // block elements with single line breaks.
                        txtPrivacy.setText(HtmlCompat.fromHtml(app.getAppPrivacyPolicy(), HtmlCompat.FROM_HTML_MODE_COMPACT));
                    } else {
                        Toast.makeText(getApplicationContext(), "Empty privacy policy!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<App> call, Throwable t) {
                runOnUiThread(() -> {
                    // The bar is hidden on failure too, so it never keeps spinning after the
                    // request ends.
                    pBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Cannot connect to server!", Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back key and returns to whichever screen opened
        // this one.
        onBackPressed();
        return true;
    }
}
