/*
 * Stand-in for android_extend's AbsLoop (not served by any registry): a thread that runs setup,
 * then loop until shutdown, then over.
 */
package com.guo.android_extend.java;

public abstract class AbsLoop extends Thread {

    private volatile boolean mRunning = true;

    public abstract void setup();

    public abstract void loop();

    public abstract void over();

    @Override
    public void run() {
        setup();
        while (mRunning) {
            loop();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
        }
        over();
    }

    public void shutdown() {
        mRunning = false;
        interrupt();
    }
}
