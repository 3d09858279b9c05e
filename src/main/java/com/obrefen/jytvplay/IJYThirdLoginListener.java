/*
 * Single callback a login flow fires once the user is logged in.
 */
package com.obrefen.jytvplay;

public interface IJYThirdLoginListener {
    void connectWebsocket();
}
