package it.pw2.mysunmoon;

/*
    AppPermission è una semplice struttura di utilità che associa un intero ad una stringa.
 */

public class AppPermission {

    /**
     * Both fields are public and unset, so string starts null and integer zero until a caller
     * fills them.
     */
    public String string;

    public int integer;
}
