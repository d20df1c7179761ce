package be.teletask.onvif.listeners;

import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.models.OnvifMediaProfile;

public interface OnvifMediaStreamURIListener {

    void onMediaStreamURIReceived(OnvifDevice device, OnvifMediaProfile mediaProfile, String uri);
}
