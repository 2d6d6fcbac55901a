/*
 * Stand-in for the DK BLE NFC SDK's ISO 14443-B card (not served by any registry). No BLE reader
 * is connected here, so an exchange fails; a test's own subclass answers as a card.
 */
package com.dk.bleNfc.card;

public class Iso14443bCard {

    public byte[] transceive(byte[] data) throws Exception {
        throw new Exception("no BLE reader connected");
    }
}
