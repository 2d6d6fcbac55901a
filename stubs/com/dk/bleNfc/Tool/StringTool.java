/*
 * Stand-in for the DK BLE NFC SDK's StringTool (not served by any registry).
 */
package com.dk.bleNfc.Tool;

public class StringTool {

    /**
     * The bytes as lower-case hex text, two digits each.
     */
    public static String byteHexToSting(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
