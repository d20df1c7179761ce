package be.teletask.onvif.models;

public enum DeviceType {
    ONVIF
}
