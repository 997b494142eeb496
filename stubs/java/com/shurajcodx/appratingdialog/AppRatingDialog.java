// Stand-in for the app rating dialog library (not served). show() counts launches in the app's
// preferences and shows the dialog on the trigger count, then every repeat count after it, until
// the user has rated: the rate button opens the app's store page and ends the asking, the other
// button only closes the dialog.
package com.shurajcodx.appratingdialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class AppRatingDialog {
    private static final String PREFS = "app_rating_dialog";
    private final Builder builder;

    private AppRatingDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean("rated", false)) return;
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).apply();
        int after = launches - builder.triggerCount;
        if (after < 0 || (after > 0 && (builder.repeatCount <= 0 || after % builder.repeatCount != 0))) return;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(ContextCompat.getColor(activity, builder.backgroundColor));
        if (builder.showIcon && builder.icon != null) {
            ImageView icon = new ImageView(activity);
            icon.setImageDrawable(builder.icon);
            layout.addView(icon);
        }
        layout.addView(text(activity, builder.titleText, builder.titleTextColor, 20));
        layout.addView(text(activity, builder.messageText, builder.messageTextColor, 15));
        Button rate = new Button(activity);
        rate.setText("Rate now");
        rate.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        rate.setBackgroundColor(ContextCompat.getColor(activity, builder.rateButtonColor));
        layout.addView(rate);
        Button later = new Button(activity);
        later.setText("Later");
        layout.addView(later);

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
        rate.setOnClickListener(v -> {
            prefs.edit().putBoolean("rated", true).apply();
            dialog.dismiss();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        });
        later.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private static TextView text(Activity activity, String value, int colorRes, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ContextCompat.getColor(activity, colorRes));
        return view;
    }

    public static class Builder {
        private final Activity activity;
        private int triggerCount, repeatCount, backgroundColor, titleTextColor, messageTextColor, rateButtonColor;
        private boolean showIcon;
        private Drawable icon;
        private String titleText, messageText;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTriggerCount(int triggerCount) {
            this.triggerCount = triggerCount;
            return this;
        }

        public Builder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder setLayoutBackgroundColor(int colorRes) {
            this.backgroundColor = colorRes;
            return this;
        }

        public Builder setIconDrawable(boolean showIcon, Drawable icon) {
            this.showIcon = showIcon;
            this.icon = icon;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder setMessageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public Builder setMessageTextColor(int colorRes) {
            this.messageTextColor = colorRes;
            return this;
        }

        public Builder setRateButtonBackground(int colorRes) {
            this.rateButtonColor = colorRes;
            return this;
        }

        public AppRatingDialog build() {
            return new AppRatingDialog(this);
        }
    }
}
