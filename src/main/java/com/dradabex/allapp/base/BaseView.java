package com.dradabex.allapp.base;

/**
 * Receiver of short messages from presenters; both base classes show them as toasts.
 */
public interface BaseView {

    void showMsg(String msg);
}
