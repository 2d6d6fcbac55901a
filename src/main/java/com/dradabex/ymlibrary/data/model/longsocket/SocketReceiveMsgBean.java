package com.dradabex.ymlibrary.data.model.longsocket;

/**
 * A message from the socket; data is itself a JSON string.
 */
public class SocketReceiveMsgBean {

    private String data;

    public String getData() {
        return data;
    }
}
