/*
 * Shows the date and coordinates held in the shared Globals singleton, and opens the two screens
 * that change them. onCreate only wires the views and buttons. onResume reads Globals again each
 * time the screen comes back, so values set by the manual screens appear without results being
 * passed back through intents.
 */
package it.pw2.mysunmoon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/*

    MainActivity è la schermata iniziale: mostra la data e le coordinate in uso e apre le
    schermate con cui impostarle manualmente.

 */

public class MainActivity extends AppCompatActivity {

    /**
     * Package-private so tests can read the shown text; assigned in onCreate and refreshed in
     * every onResume.
     */
    TextView tvData, tvCoordinate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, otherwise they find no
        // views.
        setContentView(R.layout.activity_main);

        tvData = findViewById(R.id.tvData);
        tvCoordinate = findViewById(R.id.tvCoordinate);

        findViewById(R.id.btnData).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(MainActivity.this, ManualDateActivity.class));
            }
        });

        findViewById(R.id.btnLuogo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(MainActivity.this, ManualLocationActivity.class));
            }
        });
    }

    //al ritorno dalle schermate manuali mostriamo i valori aggiornati
    @Override
    protected void onResume() {

        super.onResume();

        Globals globals = Globals.getInstance();

        //la data scelta manualmente resta, altrimenti usiamo quella corrente
        if (globals.useCurrentDate) {
            // Replaced on every resume while the flag holds, so resuming after midnight shows the
            // new day.
            globals.date = new Date();
        }

        tvData.setText(DateFormat.getDateInstance(DateFormat.LONG).format(globals.date));
        // Latitude and longitude fill the format arguments of the Coordinate string resource in
        // that order.
        tvCoordinate.setText(getString(R.string.Coordinate, globals.latitude, globals.longitude));
    }
}
