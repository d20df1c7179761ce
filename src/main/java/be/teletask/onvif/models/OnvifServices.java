package be.teletask.onvif.models;

public class OnvifServices {

    private String deviceServicePath = "/onvif/device_service";

    public String getDeviceServicePath() {
        return deviceServicePath;
    }
}
