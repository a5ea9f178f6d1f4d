package com.ydsx.wififtp;

/**
 * Stand-in for the FTP server module's settings, which no registry serves: the port the server
 * listens on, 2121 unless set.
 */
public class WifiSettings {
    private static int portNumber = 2121;

    public static int getPortNumber() {
        return portNumber;
    }

    public static void setPortNumber(int port) {
        portNumber = port;
    }
}
