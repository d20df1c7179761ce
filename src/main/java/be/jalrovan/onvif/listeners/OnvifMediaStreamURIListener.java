package be.jalrovan.onvif.listeners;

import be.jalrovan.onvif.models.OnvifDevice;
import be.jalrovan.onvif.models.OnvifMediaProfile;

public interface OnvifMediaStreamURIListener {

    void onMediaStreamURIReceived(OnvifDevice device, OnvifMediaProfile mediaProfile, String uri);
}
