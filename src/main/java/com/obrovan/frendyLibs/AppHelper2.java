package com.obrovan.frendyLibs;

import android.content.Context;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;
import org.linphone.mediastream.Log;

/**
 * SIP settings and accounts over the core. Account setters act on the default account.
 */
public final class AppHelper2 {
	private static AppHelper2 instance;
	String tunnelHost, tunnelSecHost, tunnelMode;
	int tunnelPort, tunnelSecPort;
	boolean tunnelDualMode, lowPowerMode;

	public static synchronized AppHelper2 getInstance() {
		if (instance == null) instance = new AppHelper2();
		return instance;
	}

	/**
	 * Null while the service is stopped. Every static setter here then throws NullPointerException
	 * on its first core call.
	 */
	public static LinphoneCore getCore() { return CoreManager.getCoreOrNull(); }

	public LpConfig getPreferences() { return getCore().getConfig(); }

	public void resetTunnel() {
		tunnelHost = tunnelSecHost = null;
		tunnelPort = tunnelSecPort = 0;
		tunnelDualMode = false;
	}

	public void setTunnelHost(String host) { tunnelHost = host; }

	public void setTunnelPort(int port) { tunnelPort = port; }

	public void setTunnelSecHost(String host) { tunnelSecHost = host; }

	public void setTunnelSecPort(int port) { tunnelSecPort = port; }

	public void setTunnelMode(String mode) { tunnelMode = mode; }

	public static void enableTunnelDualMode() { getInstance().tunnelDualMode = true; }

	public static void setLowPowerMode(boolean low) { getInstance().lowPowerMode = low; }

	public static LinphoneNatPolicy getNatPolicy() {
		// A core with no policy gets a fresh one. It is installed only when setStunServer passes
		// it to setNatPolicy.
		LinphoneNatPolicy policy = getCore().getNatPolicy();
		return policy != null ? policy : getCore().createNatPolicy();
	}

	public static void setStunServer(String stun) {
		LinphoneNatPolicy policy = getNatPolicy();
		policy.setStunServer(stun);
		// A null or empty server turns STUN off but still stores the value.
		policy.enableStun(stun != null && !stun.isEmpty());
		getCore().setNatPolicy(policy);
	}

	public static void applyStunServer(String stun) { setStunServer(stun); }

	public static void setMediaEncryption(LinphoneCore.MediaEncryption encryption) { getCore().setMediaEncryption(encryption); }

	public static void applyMediaEncryption(LinphoneCore.MediaEncryption encryption) { setMediaEncryption(encryption); }

	public static void setProxy(String proxy) {
		// There must be a default account, or account.getProxy() below throws
		// NullPointerException.
		LinphoneProxyConfig account = getCore().getDefaultProxyConfig();
		try {
			// Input with no sip: or sips: scheme, with or without a leading "<", gets "sip:"
			// added; "host:5060" becomes "sip:host:5060".
			LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(proxy.matches("<?sips?:.*") ? proxy : "sip:" + proxy);
			// With no transport parameter in the input, the account keeps its current transport.
			if (!proxy.contains("transport=")) address.setTransport(LinphoneCoreFactory.instance().createLinphoneAddress(account.getProxy()).getTransport());
			useProxy(account, address);
		} catch (LinphoneCoreException e) {
			Log.e(e);
		}
	}

	public static void applyProxy(String proxy) { setProxy(proxy); }

	public static void setDomain(String domain) {
		LinphoneProxyConfig account = getCore().getDefaultProxyConfig();
		LinphoneAddress identity = account.getAddress();
		// The password is looked up under the old domain, so this must run before the identity
		// changes.
		LinphoneAuthInfo auth = getCore().findAuthInfo(identity.getUserName(), null, identity.getDomain());
		if (auth != null) auth.setDomain(domain);
		// User and display name are kept and only the domain changes. The proxy is left as it was.
		account.setIdentity(LinphoneCoreFactory.instance().createLinphoneAddress(identity.getUserName(), domain, identity.getDisplayName()).asString());
	}

	public static void applyDomain(String domain) { setDomain(domain); }

	/** "udp" or "tcp"; anything else is TLS. */
	public static void setTransport(String transport) {
		LinphoneProxyConfig account = getCore().getDefaultProxyConfig();
		try {
			// Only the transport of the current proxy changes. Host and port stay.
			LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(account.getProxy());
			address.setTransport("udp".equalsIgnoreCase(transport) ? LinphoneAddress.TransportType.LinphoneTransportUdp
					: "tcp".equalsIgnoreCase(transport) ? LinphoneAddress.TransportType.LinphoneTransportTcp
					: LinphoneAddress.TransportType.LinphoneTransportTls);
			useProxy(account, address);
		} catch (LinphoneCoreException e) {
			Log.e(e);
		}
	}

	public static void applyTransport(String transport) { setTransport(transport); }

	private static void useProxy(LinphoneProxyConfig account, LinphoneAddress proxy) {
		account.setProxy(proxy.asStringUriOnly());
		// The route is rewritten only when one was set, so an account without a route still has
		// none.
		if (account.getRoute() != null) account.setRoute(proxy.asStringUriOnly());
	}

	/** Makes the account whose user name is the given number the default one. */
	public static void updateDefaultNumber(String number) {
		// A null number throws. If several accounts match, the last in the list becomes the
		// default. With no match the default stays.
		for (LinphoneProxyConfig account : getCore().getProxyConfigList())
			if (number.equals(account.getAddress().getUserName())) getCore().setDefaultProxyConfig(account);
	}

	public static void applyUsername(String username) { updateDefaultNumber(username); }

	public static int getEntryCount() { return getCore().getProxyConfigList().length; }

	/** Deletes account n and its password; throws when there is no account n. */
	public static void removeEntry(int n) {
		// n is a 0-based index into the core's account list.
		LinphoneProxyConfig account = getCore().getProxyConfigList()[n];
		LinphoneAddress identity = account.getAddress();
		// The password is found through the account's identity, so it must be removed while the
		// account still exists.
		LinphoneAuthInfo auth = getCore().findAuthInfo(identity.getUserName(), null, identity.getDomain());
		if (auth != null) getCore().removeAuthInfo(auth);
		getCore().removeProxyConfig(account);
	}

	/**
	 * Set the public fields, then call build. Nothing is added to the core before build.
	 */
	public static class SipAccountBuilder {
		private final LinphoneCore lc;
		public String username, password, domain, proxy, displayName, userId, pushParams, contactParams;
		public LinphoneAddress.TransportType transport;
		public boolean registerEnabled, avpfEnabled, publishEnabled, outboundProxyEnabled, iceEnabled, enabled, defaultAccount;

		/**
		 * Throws IllegalStateException when the core has not been started.
		 */
		public SipAccountBuilder(Context context) { this(CoreManager.getCore()); }

		public SipAccountBuilder(LinphoneCore lc) { this.lc = lc; }

		/** Adds the account: identity sip:username@domain, its password, and the proxy with its transport. */
		public void build() throws LinphoneCoreException {
			LinphoneCoreFactory factory = LinphoneCoreFactory.instance();
			String identity = factory.createLinphoneAddress(username, domain, displayName).asString();
			// proxy must not be null. The scheme rule matches setProxy.
			LinphoneAddress proxyAddress = factory.createLinphoneAddress(proxy.matches("<?sips?:.*") ? proxy : "sip:" + proxy);
			if (transport != null) proxyAddress.setTransport(transport);
			String proxyUri = proxyAddress.asStringUriOnly();
			// The route equals the proxy only when outboundProxyEnabled. Registration is on if
			// either enabled or registerEnabled is true.
			LinphoneProxyConfig account = lc.createProxyConfig(identity, proxyUri, outboundProxyEnabled ? proxyUri : null, enabled || registerEnabled);
			// pushParams win over contactParams when both are set.
			account.setContactUriParameters(pushParams != null ? pushParams : contactParams);
			// Credentials go in before the account, so they are there if registration starts when
			// it is added.
			lc.addAuthInfo(factory.createAuthInfo(username, userId, password, null, null, domain));
			lc.addProxyConfig(account);
			if (defaultAccount) lc.setDefaultProxyConfig(account);
		}

		public void buildAndSave() throws LinphoneCoreException { build(); }

		public void saveNewAccount() throws LinphoneCoreException { build(); }
	}
}
