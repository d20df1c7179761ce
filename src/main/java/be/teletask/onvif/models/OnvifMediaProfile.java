package be.teletask.onvif.models;

public class OnvifMediaProfile {

    private String name;
    private String token;

    public OnvifMediaProfile(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
