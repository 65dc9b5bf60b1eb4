package it.pw2.mysunmoon;

/*

    La classe Citta contiene i dati ottenuti dalla connessione a Google Maps.
    Ad ogni città sono associate le coordinate (latitudine, longitudine) e l'indirizzo completo.

 */

public class Citta {

    /**
     * Holds one geocoding result. formatted_address is the label shown in the choice list, and lat
     * and lng are the coordinates it maps to.
     */
    public String formatted_address;
    public double lat;
    public double lng;
}
