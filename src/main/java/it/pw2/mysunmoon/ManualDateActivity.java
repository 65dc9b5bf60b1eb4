package it.pw2.mysunmoon;

import android.support.v7.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*

    ManualDateActivity è l'attività che si occupa di visualizzare un calendario scrollable da cui
    si può selezionare la data che deve essere utilizzata per i calcoli.

 */

public class ManualDateActivity extends AppCompatActivity {

    /**
     * Opens the picker at once, starting on the stored date. The screen only hosts the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_manual_date);

        //Orientamento predefinito: verticale
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //se è presente una action bar, permetti il suo utilizzo
        try {

            ActionBar ab = getSupportActionBar();

            if(ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

        } catch (NullPointerException e) {

            Log.v("", e.getLocalizedMessage());
        }


        Calendar c = Calendar.getInstance();
        // Globals date must be set before this screen starts, because setTime with null throws.
        c.setTime(Globals.getInstance().date);

        //recuperiamo la data corrente
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, with January as 0, which is what DatePickerDialog
        // expects.
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        //creazione del calendario descritto
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                //Il timezone viene rappresentato con il suo nome simbolico (GMT al posto di z)

                //Usiamo le 12:00 GMT del giorno scelto
                String dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 12:00:00 GMT";

                Log.v(getApplicationInfo().processName, dateString);
                // Locale.ENGLISH lets "GMT" parse whatever the device language. Month gets +1
                // because the picker is zero-based, so March becomes "-3-". Unpadded parts still
                // parse against MM and dd. Noon GMT keeps the chosen calendar day for zones within
                // about 11 hours of GMT.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);

                // If parsing fails, this current moment is kept and still stored below.
                Date date = new Date();
                try {
                    date = format.parse(dateString);
                } catch (Exception pe) {
                    pe.printStackTrace();
                }

                //recuperiamo la data inserita, ora la nostra data attuale corrisponde a quella scelta
                Globals.getInstance().date = date;
                Globals.getInstance().useCurrentDate = false; //non usare più la data corrente ma quella inserita

                //chiudiamo l'attività se confermiamo la data scelta
                finish();
            }
        }, year, monthOfYear, dayOfMonth);

        datePickerDialog.show();
    }

    /**
     * The up arrow closes the screen without touching Globals, so the previous date stays.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            //quando viene premuto il back button (<-) chiudiamo l'attività
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
