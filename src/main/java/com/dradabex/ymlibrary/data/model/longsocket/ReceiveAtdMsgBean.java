package com.dradabex.ymlibrary.data.model.longsocket;

/**
 * One attendance result: when, its status code and the names of the user's groups.
 */
public class ReceiveAtdMsgBean {

    private long time;
    private int status;
    private String groupNames;

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public String getGroupNames() {
        return groupNames;
    }
}
