package be.teletask.onvif.listeners;

import be.teletask.onvif.models.Device;

import java.util.List;

public interface DiscoveryListener {

    void onDiscoveryStarted();

    /**
     * Called once per discover(), on the main thread, also with an empty list.
     */
    void onDevicesFound(List<Device> devices);
}
