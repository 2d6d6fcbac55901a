package com.pelvevik.lochy.usbhiddemo;

/**
 * Reader settings. serverUri is where the ID-card decode server's address is looked up; the
 * default is a placeholder, and runs point it at their own server. The nfc* values are filled
 * from that lookup.
 */
public class Configs {

    public static String serverUri = "http://localhost:8080/idcard/decode/server";

    public static String nfcServerIp;

    public static int nfcServerPort;

    public static String nfcImgIP;
}
