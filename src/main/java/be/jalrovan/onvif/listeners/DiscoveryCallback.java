package be.jalrovan.onvif.listeners;

import be.jalrovan.onvif.models.Device;

import java.util.List;

public interface DiscoveryCallback {

    void onDiscoveryStarted();

    void onDevicesFound(List<Device> devices);

    void onDiscoveryFinished();
}
