package com.nielsen.app.sdk;

/**
 * Stand-in for the Nielsen App SDK's IAppNotifier, the listener of SDK events. The stand-in sends
 * no events.
 */
public interface IAppNotifier {
}
