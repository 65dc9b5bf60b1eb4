/*
 * Drives the date screen and the Up navigation of both manual screens, starting from the start
 * screen as a user would. Each test begins with a fresh MainActivity and useCurrentDate reset, so
 * Globals left by earlier tests does not decide the starting date. The helper clicks a
 * start-screen button and builds the target screen from the intent that click recorded. The picker
 * test pauses and resumes the start screen around the edit, so onResume redraws the stored day.
 */
package it.pw2.mysunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManualDateActivityTest {

    /**
     * The controller is kept so tests can pause and resume the start screen around the manual
     * screen's lifetime.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startApp() {

        Globals.getInstance().useCurrentDate = true;
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    //apre dalla schermata iniziale la schermata del pulsante indicato, come farebbe l'utente
    private <T extends AppCompatActivity> T open(int button, Class<T> screen) {

        main.get().findViewById(button).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The screen receives the intent the start screen actually sent, not one built by the
        // test.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void pickedDayIsStoredAtNoonGmtAndShown() {

        ManualDateActivity activity = open(R.id.btnData, ManualDateActivity.class);
        // Pausing here lets the later resume run onResume again and redraw tvData from the updated
        // Globals.
        main.pause();

        // The date screen has shown its picker by the end of setup, so the latest dialog is the
        // one to drive.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // The picker must start on the day already in Globals, which is today because startApp set
        // useCurrentDate.
        Calendar c = Calendar.getInstance();
        c.setTime(Globals.getInstance().date);
        assertEquals(c.get(Calendar.YEAR), picker.getYear());
        assertEquals(c.get(Calendar.MONTH), picker.getMonth());
        assertEquals(c.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());

        picker.updateDate(2024, Calendar.MARCH, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before Globals is read.
        shadowOf(Looper.getMainLooper()).idle();

        Date picked = new Date(1709640000000L); // 2024-03-05 12:00:00 GMT
        // The expected value is a fixed instant whatever the JVM time zone, so the screen must
        // build the date in GMT rather than in the default zone.
        assertEquals(picked, Globals.getInstance().date);
        assertFalse(Globals.getInstance().useCurrentDate);
        assertTrue(activity.isFinishing());

        main.resume();
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(picked), main.get().tvData.getText().toString());
    }

    @Test
    public void upArrowClosesEitherScreenLeavingGlobals() {

        // Both screens are opened up front from the same start screen; each iteration takes a
        // snapshot of Globals just before pressing Up.
        for (AppCompatActivity activity : new AppCompatActivity[] {
                open(R.id.btnData, ManualDateActivity.class),
                open(R.id.btnLuogo, ManualLocationActivity.class) }) {

            Globals globals = Globals.getInstance();
            Date date = globals.date;
            boolean useCurrentLocation = globals.useCurrentLocation;
            double latitude = globals.latitude, longitude = globals.longitude;

            // The Up arrow must be enabled in the action bar, not merely handled when the home
            // item is clicked.
            assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));

            assertTrue(activity.isFinishing());
            // assertSame requires the same Date object, not just an equal value.
            assertSame(date, globals.date);
            // The flag stays as startApp set it, so leaving without choosing keeps following the
            // current day.
            assertTrue(globals.useCurrentDate);
            assertEquals(useCurrentLocation, globals.useCurrentLocation);
            assertEquals(latitude, globals.latitude, 0);
            assertEquals(longitude, globals.longitude, 0);
        }
    }
}
