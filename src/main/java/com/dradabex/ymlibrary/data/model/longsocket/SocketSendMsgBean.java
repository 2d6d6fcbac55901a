package com.dradabex.ymlibrary.data.model.longsocket;

/**
 * A message to the socket: the path it is for and its data.
 */
public class SocketSendMsgBean {

    private final String path;
    private final String data;

    public SocketSendMsgBean(String path, String data) {
        this.path = path;
        this.data = data;
    }
}
