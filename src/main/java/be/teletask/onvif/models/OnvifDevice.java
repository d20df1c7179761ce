/*
 * OnvifDevice adds ONVIF-specific state to the base Device: a service-path holder, a growing
 * address list, and counters that track how many media stream URIs are still expected. A caller
 * sets the expected count with set_num_streams, decrements it with dec_num_streams, collects URIs
 * into uri_mediaProfiles, and polls check_finished_streams to know when enough have arrived.
 */
package be.teletask.onvif.models;

import java.util.ArrayList;
import java.util.List;

public class OnvifDevice extends Device {

    public int cn_all_streams = 0;
    public int cn_all_media_streams = 0;
    public String serial ="";
    public List<String> uri_mediaProfiles = new ArrayList<>();

    private OnvifServices path;
    private List<String> addresses;

    public OnvifDevice(String hostName, String name, String password) {
        super(hostName, name, password);
        path = new OnvifServices();
        addresses = new ArrayList<>();
    }

    public OnvifDevice(String hostName) {
        this(hostName, "", "");
    }

    /**
     * Seeds both counters with the same value; only cn_all_streams is later decremented, so
     * cn_all_media_streams keeps the original total.
     */
    public void set_num_streams(int n) {
        cn_all_streams = n;
        cn_all_media_streams = n;
    }

    public void dec_num_streams() {
        cn_all_streams--;
    }

    /**
     * True once the remaining count is no larger than the collected URIs, e.g. set_num_streams(3),
     * two decrements leave 1, and one stored profile makes 1 <= 1 true.
     */
    public boolean check_finished_streams() {
        if(cn_all_streams<= uri_mediaProfiles.size())return true;
        return false;
    }

    /**
     * Resets profiles, serial and cn_all_media_streams but leaves cn_all_streams untouched.
     */
    public void Init_service_info(){
        uri_mediaProfiles = new ArrayList<>();
        serial ="";
        cn_all_media_streams = 0;
    }

    public void addAddress(String address) {
        this.addresses.add(address);
    }

    @Override
    public DeviceType getType() {
        return DeviceType.ONVIF;
    }

    public OnvifServices getPath() {
        return path;
    }

    public void setPath(OnvifServices path) {
        this.path = path;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }
}
