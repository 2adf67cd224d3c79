// Stands in for Linphone's Java API (PayloadType).
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    private String recvFmtp;
    boolean enabled = true;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() { return mime; }
    public int getRate() { return rate; }
    public String getRecvFmtp() { return recvFmtp; }
    public void setRecvFmtp(String fmtp) { recvFmtp = fmtp; }
}
