/*
 * Checks the start screen under Robolectric: with useCurrentDate set it shows today's date in long
 * format, and each button starts the matching manual screen.
 */
package it.pw2.mysunmoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTodayAndStartsBothScreens() {

        // Globals is a singleton shared across tests, and onResume reads the flag during
        // setupActivity, so the flag is set first.
        Globals.getInstance().useCurrentDate = true;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The expected text comes from a fresh Date formatted the same way, so the two differ only
        // if the test runs across midnight.
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()), activity.tvData.getText().toString());

        activity.findViewById(R.id.btnData).performClick();
        Intent date = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManualDateActivity.class.getName(), date.getComponent().getClassName());

        activity.findViewById(R.id.btnLuogo).performClick();
        // getNextStartedActivity removes the intent it returns, so this call sees only the intent
        // started by btnLuogo.
        Intent location = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManualLocationActivity.class.getName(), location.getComponent().getClassName());
    }
}
