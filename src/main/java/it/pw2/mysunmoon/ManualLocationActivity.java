/*
 * When the search button is pressed, the city name typed by the user is sent to the geocoding
 * service by a background task, and the JSON reply is parsed back on the main thread. With exactly
 * one match, its coordinates are written into the shared Globals singleton, useCurrentLocation is
 * set to false, and the values are shown as degrees with a hemisphere letter. With several
 * matches, a list dialog lets the user pick one, which is then applied the same way. An empty
 * reply shows a no-connection message; zero matches or an unparsable reply show a no-results
 * message.
 */
package it.pw2.mysunmoon;

import android.support.v7.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManualLocationActivity extends AppCompatActivity {

    TextView tvLat, tvLon;
    Button btnCerca;
    EditText etCitta;

    AlertDialog dialog;

    /**
     * Kept as a field so the finally block of doInBackground can disconnect whatever connection
     * the current request opened.
     */
    HttpsURLConnection conn = null;
    /**
     * Shared with the background task. It is reset on every request; onPostExecute reads its
     * own result instead.
     */
    String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_location);

        //Orientamento predefinito: verticale
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        dialog = new ProgressDialog(getApplicationContext());
        //se è presente una action bar, permetti il suo utilizzo
        try {

            // getSupportActionBar returns null when the theme has no action bar, so the up arrow
            // is enabled only when one exists.
            ActionBar ab = getSupportActionBar();

            if(ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

        } catch (NullPointerException e) {

            Log.v("", e.getLocalizedMessage());
        }

        tvLat = findViewById(R.id.tvLat);
        tvLon = findViewById(R.id.tvLon);
        etCitta = findViewById(R.id.etCitta);
        btnCerca = findViewById(R.id.btnCerca);

        // Every field starts empty when the screen is created and is filled only after a
        // successful lookup.
        tvLat.setText("");
        tvLon.setText("");
        etCitta.setText("");

        // An AsyncTask instance can be executed only once, so each click builds a new
        // MyConnection.
        btnCerca.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //chiudiamo la tastiera a schermo
                hideKeyboard(v);

                //Azione del bottone "Cerca":
                //ottieni la lat e lng della città digitata
                new MyConnection().execute();
            }
        });

        //quando si preme lo schermo viene chiusa la tastiera
        RelativeLayout r1 = findViewById(R.id.r1);
        r1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the layout's normal touch
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate.
        if (id == android.R.id.home) {

            //quando viene premuto il back button (<-) chiudiamo l'attività
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a window token is needed, so any view in this window can be passed.
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //connessione al servizio di geocoding, invio e ricezione avviene in background
    private class MyConnection extends AsyncTask<URL, Integer, String> {

        /**
         * Created in onPreExecute, which runs on the main thread with the activity as context; it
         * is used only when the reply holds more than one match.
         */
        AlertDialog.Builder builder;

        @Override
        protected void onPreExecute() {

            Log.v("", "onPreExecute");

            builder = new AlertDialog.Builder(ManualLocationActivity.this);
        }

        @Override
        protected String doInBackground(URL... params) {

            // For the input San Marino with the default language it, the finished URL reads
            // ...json?sensor=false&address=San%20Marino&key=...&language=it.
            String googleapi = Globals.GEOCODING_URL + "?sensor=false&address=";

            //otteniamo il nome della città, la rendiamo conforme a standard di rappresentazione Url
            String cityName = etCitta.getText().toString();
            // Every reserved character is encoded, so a space becomes %20 and "&" becomes %26.
            googleapi += Uri.encode(cityName);

            //inserimento chiave personale
            String apiKey = "YOUR_API_KEY";
            // The key is appended without encoding, unlike the address.
            googleapi += "&key=" + apiKey;

            //inseriamo la lingua nella richiesta
            String language = Locale.getDefault().getLanguage();
            googleapi += "&language=" + language;

            //la chiave non viene scritta nel log
            Log.v(getApplicationInfo().processName, googleapi.replace(apiKey, "***")); //DEBUG URL

            // A failure here is only printed; the read below then throws when conn is null, and
            // its catch turns that into an empty response.
            try {

                //per vedere la risposta inserire l'url su un browser
                URL obj = new URL(googleapi);

                conn = (HttpsURLConnection) obj.openConnection();

                conn.setRequestMethod("GET");

                // TIMEOUT, 5000 ms by default, applies to opening the connection only.
                conn.setConnectTimeout(Globals.TIMEOUT);

            } catch (Exception ioe) {

                ioe.printStackTrace();
            }

            // Reset before reading so that any failure path returns an empty string.
            response = "";

            try {

                //Get Response
                InputStream is = conn.getInputStream();
                BufferedReader dis = new BufferedReader(new InputStreamReader(is));

                StringBuilder outputBuffer  = new StringBuilder();
                String line;
                while ((line = dis.readLine()) != null) {

                    outputBuffer.append(line);
                    // Each line is followed by a carriage return; the JSON parser treats it as
                    // whitespace, so parsing is unaffected.
                    outputBuffer.append('\r');
                }
                dis.close();
                is.close();

                response = outputBuffer.toString();
            }
            catch (Exception ioe) {

                // Any failure here, such as no network, a timeout or an HTTP error status that
                // makes getInputStream throw, ends as an empty response, which onPostExecute
                // reports as a missing connection.
                Log.d(getApplicationInfo().processName, ioe.getLocalizedMessage());
                response = "";

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            finally {

                // Runs on success and on failure, so the connection is always released once a
                // request ends.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // The returned value reaches onPostExecute on the main thread as its result argument.
            return response;
        }

        //uso della risposta in base alle city trovate
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // An empty result means the request or the read failed, so JSON parsing is skipped.
            if(result.length() == 0) {

                Toast.makeText(getApplicationContext(), getString(R.string.Connessione_assente), Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                JSONObject jsonSuper = new JSONObject(result);
                Log.v(getApplicationInfo().processName, jsonSuper.toString()); //DEBUG JSON

                // A reply without a results key throws here and is reported by the catch below as
                // no results; a reply whose results array is empty takes the first branch.
                JSONArray results = new JSONArray(jsonSuper.getString("results"));

                //nessun risultato ottenuto tramite il nome inserito
                if(results.length() == 0) {

                    Toast.makeText(getApplicationContext(), getString(R.string.Nessun_risultato), Toast.LENGTH_SHORT).show();

                } else if (results.length() == 1) { //un solo risultato ottenuto tramite il nome inserito

                    // A single match is applied right away, without asking the user.
                    JSONObject jsonResults = results.getJSONObject(0);

                    JSONObject jsonGeometry = jsonResults.getJSONObject("geometry");
                    JSONObject jsonLocation = jsonGeometry.getJSONObject("location");

                    String lat = jsonLocation.getString("lat");
                    String lng = jsonLocation.getString("lng");

                    final String formatted_address = jsonResults.getString("formatted_address");

                    final double nLat = Double.parseDouble(lat);
                    final double nLng = Double.parseDouble(lng);

                    Globals.getInstance().latitude = nLat;
                    Globals.getInstance().longitude = nLng;
                    Globals.getInstance().useCurrentLocation = false;

                    // The sign chooses the hemisphere letter, so exactly 0 is shown as S or W; for
                    // example -33.8688 and 151.2093 become 33.87° S and 151.21° E.
                    String latString = nLat > 0 ? "N" : "S";
                    String lngString = nLng > 0 ? "E" : "W";

                    // String.format uses the default locale, so the decimal separator may be a
                    // comma, as in 45,46° N.
                    final String latText = String.format("%.2f", Math.abs(nLat)) + "° " + latString;
                    final String lngText = String.format("%.2f", Math.abs(nLng)) + "° " + lngString;

                    //cambi i dati presentati a schermo
                    runOnUiThread(new Runnable() {
                        // onPostExecute already runs on the main thread, so runOnUiThread executes
                        // this at once.
                        public void run() {

                            tvLat.setText(latText);
                            tvLon.setText(lngText);
                            etCitta.setText(formatted_address);
                        }
                    });

                } else { //più di un risultato ottenuto tramite il nome inserito

                    // The two lists are filled in step, so position i of the labels shown in the
                    // dialog matches position i of cittaArrayList.
                    final ArrayList<Citta> cittaArrayList = new ArrayList<>();
                    ArrayList<CharSequence> cittaCharSequence = new ArrayList<>();

                    for (int i = 0; i < results.length(); i++) {

                        Citta c = new Citta();

                        JSONObject jsonResults = results.getJSONObject(i);

                        JSONObject jsonGeometry = jsonResults.getJSONObject("geometry");
                        JSONObject jsonLocation = jsonGeometry.getJSONObject("location");

                        String lat = jsonLocation.getString("lat");
                        String lng = jsonLocation.getString("lng");

                        c.formatted_address = jsonResults.getString("formatted_address");
                        c.lat = Double.parseDouble(lat);
                        c.lng = Double.parseDouble(lng);

                        cittaArrayList.add(c);

                        cittaCharSequence.add(c.formatted_address);
                    }

                    // setItems takes an array, so the labels are copied into one.
                    final CharSequence[] cs = cittaCharSequence.toArray(new CharSequence[cittaCharSequence.size()]);

                    //cambi i dati presentati a schermo
                    runOnUiThread(new Runnable() {
                        public void run() {

                            //mostro la lista delle città ottenute e permette la selezione di una di esse
                            builder.setItems(cs, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // which is the position of the tapped label, used to fetch the
                                    // Citta built at the same index.
                                    final Citta c = cittaArrayList.get(which);

                                    // Same effect as the single-match branch: the chosen
                                    // coordinates replace the device location in Globals.
                                    Globals.getInstance().latitude = c.lat;
                                    Globals.getInstance().longitude = c.lng;
                                    Globals.getInstance().useCurrentLocation = false;

                                    String latString = c.lat > 0 ? "N" : "S";
                                    String lngString = c.lng > 0 ? "E" : "W";

                                    final String latText = String.format("%.2f", Math.abs(c.lat)) + "° " + latString;
                                    final String lngText = String.format("%.2f", Math.abs(c.lng)) + "° " + lngString;

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            tvLat.setText(latText);
                                            tvLon.setText(lngText);
                                            etCitta.setText(c.formatted_address);
                                        }
                                    });
                                }
                            });
                            // Nothing in Globals changes until the user taps an entry in this
                            // list.
                            builder.show();
                        }
                    });
                }

            } catch (Exception e) {
                // Any parsing error, such as a missing geometry object or a non-numeric
                // coordinate, is reported to the user as no results.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.Nessun_risultato), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
