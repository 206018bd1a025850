package vn.fenvenix.skaraoke.constants;

public class Constants {
    /** The server stand-in of stubs/ listens on this port of this machine. */
    public static final int SERVER_PORT = 8765;
    public static final String SERVER = "http://localhost:" + SERVER_PORT + "/";
    public static final String LINK_GET_SONGS = SERVER + "get_songs";
    public static final String LINK_GET_BANNER = SERVER + "get_banner";
}
