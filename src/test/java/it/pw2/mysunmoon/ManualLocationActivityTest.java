/*
 * Runs the place search end to end against the local geocoding stub. Each test types a name,
 * presses Cerca, waits for the background request, and checks the fields and Globals. One match is
 * applied at once and several are offered in a list. No match or a failed connection shows a toast
 * and leaves Globals as setup left it. Setup zeroes the coordinates and sets useCurrentLocation,
 * so any change is easy to detect.
 */
package it.pw2.mysunmoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Searches reach the geocoding stub (stubs/geocoding), which must be running on port 8443.
@RunWith(RobolectricTestRunner.class)
public class ManualLocationActivityTest {

    private ManualLocationActivity activity;

    @Before
    public void openFromMainActivity() {

        // The field is static and is set before the activity opens; one test overrides it, and
        // because setup runs before every test, each test starts pointed at the stub again.
        Globals.GEOCODING_URL = "https://localhost:8443/maps/api/geocode/json";
        Globals.getInstance().latitude = 0;
        Globals.getInstance().longitude = 0;
        Globals.getInstance().useCurrentLocation = true;

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnLuogo).performClick();
        // Opened with the intent the start screen sent, so the screen starts the way the user
        // would reach it.
        activity = Robolectric.buildActivity(ManualLocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    //scrive il nome, preme Cerca, attende la richiesta in background ed esegue il main looper
    private void search(String name) throws Exception {

        activity.etCitta.setText(name);
        activity.btnCerca.performClick();

        // AsyncTask runs its tasks one after the other: this one ends after the search
        FutureTask<Void> after = new FutureTask<>(new Runnable() { public void run() { } }, null);
        // Queued behind the search on the same serial executor, so this empty task completes only
        // after the search's background work has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // get waits at most 30 seconds and then throws TimeoutException, so a hung search fails
        // the test instead of stalling it.
        after.get(30, TimeUnit.SECONDS);
        // Whatever the search posts to the main thread runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlace(String address, String lat, String lon, double latitude, double longitude) {

        assertEquals(address, activity.etCitta.getText().toString());
        // Coordinates are shown to two decimals with a hemisphere letter: 45.46427 appears as
        // 45.46° N and -90.57208 as 90.57° W. Globals keeps full precision, checked to 1e-9.
        assertEquals(lat, activity.tvLat.getText().toString());
        assertEquals(lon, activity.tvLon.getText().toString());
        assertEquals(latitude, Globals.getInstance().latitude, 1e-9);
        assertEquals(longitude, Globals.getInstance().longitude, 1e-9);
        assertFalse(Globals.getInstance().useCurrentLocation);
    }

    private void assertUnchanged(String toast) {

        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // An empty tvLat shows that nothing was written to the fields.
        assertEquals("", activity.tvLat.getText().toString());
        // The zeros and the flag set in setup must survive an unsuccessful search.
        assertEquals(0, Globals.getInstance().latitude, 0);
        assertEquals(0, Globals.getInstance().longitude, 0);
        assertTrue(Globals.getInstance().useCurrentLocation);
    }

    @Test
    public void oneMatchIsAppliedAtOnce() throws Exception {

        search("Milan, Italy");

        assertPlace("Milan, Lombardy, Italy", "45.46° N", "9.19° E", 45.46427, 9.18951);
    }

    @Test
    public void severalMatchesAreListedAndTheChosenOneApplied() throws Exception {

        search("Milan");

        // Several matches produce a list dialog whose items are the full addresses in the order
        // the service returned them.
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {
                "Milan, Lombardy, Italy", "Milan, Illinois, United States", "Milan, Indiana, United States",
                "Milan, Michigan, United States", "Milan, Missouri, United States", "Milan, New Hampshire, United States",
                "Milan, New Mexico, United States", "Milan, Ohio, United States", "Milan, Tennessee, United States" },
                list.getItems());

        // Index 1 picks the second entry; idling the looper runs the click handler before the
        // checks.
        list.clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertPlace("Milan, Illinois, United States", "41.45° N", "90.57° W", 41.45309, -90.57208);
    }

    @Test
    public void noMatchLeavesGlobals() throws Exception {

        search("Xyzzyville");

        assertUnchanged("Nessun risultato");
    }

    @Test
    public void unreachableServiceSaysConnectionMissing() throws Exception {

        // Pointing the URL at port 1 on the same host makes the connection fail instead of
        // returning an empty result, so a different toast is expected than for no match.
        Globals.GEOCODING_URL = "https://localhost:1/maps/api/geocode/json";

        search("Milan");

        assertUnchanged("Connessione assente");
    }
}
