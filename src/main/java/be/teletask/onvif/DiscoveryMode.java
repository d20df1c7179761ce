package be.teletask.onvif;

public enum DiscoveryMode {
    ONVIF(3702);

    public final int port;

    DiscoveryMode(int port) {
        this.port = port;
    }
}
