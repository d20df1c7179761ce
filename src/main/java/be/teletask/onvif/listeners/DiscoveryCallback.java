package be.teletask.onvif.listeners;

import be.teletask.onvif.models.Device;

import java.util.List;

public interface DiscoveryCallback {

    void onDiscoveryStarted();

    void onDevicesFound(List<Device> devices);

    void onDiscoveryFinished();
}
