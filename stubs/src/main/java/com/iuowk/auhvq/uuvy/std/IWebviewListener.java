package com.iuowk.auhvq.uuvy.std;

/**
 * Stand-in for a Youtou ad SDK listener.
 */
public interface IWebviewListener {
    void onLoadSucc();

    void onLoadFail(int errorCode);

    void onShow();

    void onShowFail(int errorCode);
}
