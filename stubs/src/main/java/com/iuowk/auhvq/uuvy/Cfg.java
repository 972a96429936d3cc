package com.iuowk.auhvq.uuvy;

/**
 * Stand-in for the Youtou ad SDK's config (the SDK can't be had here): only the member the project
 * sets.
 */
public class Cfg {
    public String mChannelID;
}
