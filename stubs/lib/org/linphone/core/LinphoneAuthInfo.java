// Stands in for Linphone's Java API (LinphoneAuthInfo).
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String username, userId, password;
    private String domain;
    LinphoneCore core;

    LinphoneAuthInfo(String username, String userId, String password, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() { return username; }
    public String getUserId() { return userId; }
    public String getPassword() { return password; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) {
        this.domain = domain;
        if (core != null) core.save();
    }
}
