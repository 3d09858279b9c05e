/*
 * Holds the room chat WebSocket address and turns it into a URI on request.
 */
package com.obrefen.jytvplay.util;

import java.net.URI;

public class Constant {
    /** The room chat server (WebSocket). */
    public static final String SOCKET_URI = "ws://api.jytv.example:5567/chat";

    public URI getSocketUri() {
        return URI.create(SOCKET_URI);
    }
}
