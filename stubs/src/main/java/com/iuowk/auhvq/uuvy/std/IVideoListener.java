package com.iuowk.auhvq.uuvy.std;

/**
 * Stand-in for a Youtou ad SDK listener.
 */
public interface IVideoListener {
    void onReady(boolean ready);

    void onPlayStart();

    void onPlayInterrupted();

    void onPlayFail(int errorCode);

    void onPlayCompleted();

    void onClick();

    void onClose();
}
