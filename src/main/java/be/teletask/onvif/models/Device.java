package be.teletask.onvif.models;

/**
 * No equals override: callers find devices in lists by identity.
 */
public abstract class Device {

    public String host;
    private String username;
    private String password;

    public Device(String host, String username, String password) {
        this.host = host;
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public abstract DeviceType getType();
}
