/*
 * Shows a splash screen, then after a 1.5 second delay either fetches the app's settings from the
 * server or, when offline, offers to retry or exit. The fetched App decides what comes next: a
 * newer version code blocks the user with an update dialog, otherwise the ad interval is set from
 * it and MainActivity starts. isTaskRunning and call are shared with the lifecycle methods, so a
 * pause cancels the request and the next resume sends it again.
 */
package com.evnono.flowers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evnono.flowers.BuildConfig;
import com.evnono.flowers.R;
import com.evnono.flowers.api.APIClient;
import com.evnono.flowers.api.APIInterface;
import com.evnono.flowers.model.App;
import com.evnono.flowers.util.AdHelper;
import com.evnono.flowers.util.Constants;
import com.evnono.flowers.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Settings returned by the server; set only in onResponse and read by checkUpdate, which runs
     * only when it is non-null.
     */
    private App app;
    private TextView txtLoading;
    /**
     * The request in flight; onPause and onBackPressed cancel it, and onResume checks isCanceled
     * on it to decide whether to resend.
     */
    private Call<App> call;
    /**
     * True from the moment a request is sent until a response or a non-cancel failure arrives; a
     * cancelled request leaves it true so onResume can tell the request is still owed.
     */
    private boolean isTaskRunning = false;
    /**
     * Kept as a field so onDestroy can drop the delayed connectivity check posted in onCreate.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_splash);
        initViews();
        initAds();

        // The check runs 1500 ms after creation, so the splash layout is visible for at least that
        // long.
        handler.postDelayed(() -> {
            if (Utils.isConnected(SplashActivity.this)) {
                getAppContents();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder( SplashActivity.this );
                builder.setMessage("You need an active network connection to use this application")
                        .setCancelable(false)
                        .setPositiveButton("Retry", (dialog, id) -> {
                            dialog.dismiss();
                            // Retry recreates the whole activity, which runs onCreate again and
                            // posts a fresh delayed check.
                            recreate();
                        })
                        .setNegativeButton("Exit", (dialog, id) -> {
                            dialog.dismiss();
                            finish();
                        });
                builder.create().show();
            }
        }, 1500 );
    }


    private void initViews() {
        txtLoading = findViewById(R.id.txtLoading);
    }


    private void initAds() {
        AdHelper.initInterstitialAd(SplashActivity.this);
    }


    private void getAppContents() {
        isTaskRunning = true;
        showLoading();

        // A new service and Call are built on each attempt, because a cancelled Call cannot be
        // enqueued again.
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        call = service.getAppContents(Constants.API_KEY);
        call.enqueue(new Callback<App>() {
            @Override
            public void onResponse(Call<App> call, Response<App> response) {
                isTaskRunning = false;
                app = response.body();
                // The UI work is posted with runOnUiThread so the views and dialogs are touched on
                // the main thread.
                runOnUiThread(() -> {
                    hideLoading();
                    // A non-success answer has no body, and the splash cannot go on without it.
                    if (app != null) {
                        checkUpdate();
                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to server!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Call<App> call, Throwable t) {
                // A cancelled request is no failure: after a pause, onResume sends it again.
                if (call.isCanceled()) return;
                isTaskRunning = false;
                runOnUiThread(() -> {
                    hideLoading();
                    Toast.makeText(getApplicationContext(), "Cannot connect to server!", Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        });
    }


    private void checkUpdate() {
        // Version codes above this build's show the blocking update dialog instead of continuing
        // to MainActivity.
        if (app.getAppVersionCode() > BuildConfig.VERSION_CODE) {
            AlertDialog.Builder alert = new AlertDialog.Builder( SplashActivity.this );
            alert.setTitle("Update available (" + app.getAppVersionName() + ")");
            alert.setMessage("Please update this application to newer version to continue.\n\n" +
                    "Click on UPDATE button will redirect you to google play store");
            alert.setCancelable(false);

            alert.setNegativeButton("Update", (dialog, whichButton) -> {
                dialog.dismiss();
                Utils.rateApp(this);
                finish();
            });

            alert.setNeutralButton("Exit", (dialog, whichButton) -> {
                dialog.dismiss();
                finish();
            });
            alert.create().show();

        } else {
            // Count and target start equal, so the first launch through
            // VideoActivity.startNewActivity shows the interstitial if it is ready; with a
            // frequency of 3, later ads then come on every third launch.
            AdHelper.AD_INTERVAL_COUNT = app.getAdFrequency();
            AdHelper.AD_INTERVAL_TARGET = app.getAdFrequency();
            Intent iHome = new Intent(this, MainActivity.class);
            // The note is passed only when non-empty, so MainActivity can tell no note from a
            // blank one by the extra's presence.
            if (!app.getAppNote().isEmpty()) {
                iHome.putExtra("app_note", app.getAppNote());
            }
            startActivity(iHome);
            finish();
        }
    }


    private void showLoading() {
        if (txtLoading.getVisibility() != View.VISIBLE) {
            txtLoading.setVisibility(View.VISIBLE);
        }
    }


    private void hideLoading() {
        if (txtLoading.getVisibility() != View.INVISIBLE) {
            txtLoading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Only a request still running is cancelled; its onFailure returns early and isTaskRunning
        // stays true for onResume.
        if (isTaskRunning) {
            call.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resends only a request that was cancelled by onPause, not one that has already finished.
        if (isTaskRunning && call.isCanceled()) getAppContents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back within the delay, or a restart, leaves the posted check unrun.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels after the activity begins finishing, so a late response cannot open MainActivity
        // or a dialog.
        if (isTaskRunning) {
            call.cancel();
        }
    }


}
