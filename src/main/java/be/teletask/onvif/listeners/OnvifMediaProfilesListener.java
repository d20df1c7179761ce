package be.teletask.onvif.listeners;

import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.models.OnvifMediaProfile;

import java.util.List;

public interface OnvifMediaProfilesListener {

    void onMediaProfilesReceived(OnvifDevice device, List<OnvifMediaProfile> mediaProfiles);
}
