package be.teletask.onvif.responses;

public class OnvifResponse<T> {

    private String xml;

    public OnvifResponse(String xml) {
        this.xml = xml;
    }

    public String getXml() {
        return xml;
    }
}
