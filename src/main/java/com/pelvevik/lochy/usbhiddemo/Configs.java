package com.pelvevik.lochy.usbhiddemo;

/**
 * Reader settings. serverUri is where the ID-card decode server's address is looked up; the nfc*
 * values are that server's address, filled from the lookup. The defaults are placeholders on this
 * machine, and runs point them at their own server.
 */
public class Configs {

    public static String serverUri = "http://localhost:8080/idcard/decode/server";

    public static String nfcServerIp = "localhost";

    public static int nfcServerPort = 6000;

    public static String nfcImgIP = "localhost";
}
