package it.pw2.mysunmoon;

import java.util.Date;

/*

    Globals è la classe contenente i parametri principali da impostare manualmente, ovvero:
    TIMEOUT : tempo massimo per ottenere una risposta di connessione
    GEOCODING_URL : indirizzo del servizio di geocoding
    date: data mostrata a schermo
    latitude, longitude : coordinate geografiche
    useCurrentDate, useCurrentLocation : indicano se utilizzare i valori della data e delle coordinate
    al momento dell'avvio dell'applicazione oppure quelli modificati manualmente tramite le apposite schermate

 */

public class Globals {

    /**
     * There is one shared instance, created when the class loads. Every screen reads and writes
     * the same fields through getInstance().
     */
    private static final Globals globals = new Globals();

    public static Globals getInstance() {

        return globals;
    }

    //impostare tempo massimo per la connessione
    public static int TIMEOUT = 5000;

    //indirizzo del servizio di geocoding
    public static String GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    //date e calendario da visualizzare
    public Date date;

    /**
     * When false, date holds the day picked in ManualDateActivity instead of the current one.
     */
    public boolean useCurrentDate = true;

    /**
     * Set to false once a geocoded place is picked in ManualLocationActivity.
     */
    public boolean useCurrentLocation = true;

    //dati di latitudine e longitudine predefiniti
    public double latitude = 0;
    /**
     * Zero until assigned, which is the point at the equator on the prime meridian.
     */
    public double longitude = 0;

    public double userLatitude = 0;
    public double userLongitude = 0;
}
