package be.jalrovan.onvif.models;

public enum DeviceType {
    ONVIF
}
