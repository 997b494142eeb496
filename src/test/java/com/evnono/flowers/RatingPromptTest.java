/*
 * Checks that MainActivity asks for a rating only on its fifth launch, and that the prompt's rate
 * button opens the store page and closes the prompt. Launches are counted across separate activity
 * instances, so each setup() call counts as one launch.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnono.flowers.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt on home launches. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest extends AppTestSupport {

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string, or
     * null if none does. Buttons are TextViews too, so this also finds the dialog's buttons.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void asksForARatingOnTheFifthHomeLaunch() {
        for (int launch = 1; launch < 5; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        // No dialog of any kind may have been shown during the first four launches.
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, "Your rating matters!"));

        findText(root, "Rate now").performClick();
        assertEquals("market://details?id=com.evnono.flowers", waitForStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }
}
