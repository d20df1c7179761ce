package be.teletask.onvif.models;

public class OnvifDeviceInformation {

    private String serialNumber;

    public OnvifDeviceInformation(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Never null; "" when the device sent none.
     */
    public String getSerialNumber() {
        return serialNumber;
    }
}
