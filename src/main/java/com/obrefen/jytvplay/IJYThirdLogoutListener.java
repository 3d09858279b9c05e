package com.obrefen.jytvplay;

/**
 * The default does nothing; subclasses in this package override disconnectWebsocket.
 */
public class IJYThirdLogoutListener {
    //callback to third party for disconnect websocket
    void disconnectWebsocket() {

    };
}
