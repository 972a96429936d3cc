package com.iuowk.auhvq.uuvy;

/**
 * Stand-in for the Youtou ad SDK's init listener.
 */
public interface IStdListener {
    void notifyPreInitDone();

    void notifyInitFail();

    void notifyInitDone();

    void notifyFirstInit();
}
