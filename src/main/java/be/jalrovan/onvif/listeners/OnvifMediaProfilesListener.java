package be.jalrovan.onvif.listeners;

import be.jalrovan.onvif.models.OnvifDevice;
import be.jalrovan.onvif.models.OnvifMediaProfile;

import java.util.List;

public interface OnvifMediaProfilesListener {

    void onMediaProfilesReceived(OnvifDevice device, List<OnvifMediaProfile> mediaProfiles);
}
