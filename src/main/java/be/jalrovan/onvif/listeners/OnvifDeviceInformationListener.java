package be.jalrovan.onvif.listeners;

import be.jalrovan.onvif.models.OnvifDevice;
import be.jalrovan.onvif.models.OnvifDeviceInformation;

public interface OnvifDeviceInformationListener {

    void onDeviceInformationReceived(OnvifDevice device, OnvifDeviceInformation deviceInformation);
}
