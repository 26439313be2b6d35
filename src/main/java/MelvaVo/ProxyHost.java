/*
 * Immutable record of one host and port, whether it is reached through a proxy, whether it is
 * enabled and when it was recorded; isExpired ages the entry by that time.
 */
package MelvaVo;

import java.util.Date;

/**
 * A proxy setting.
 */
public final class ProxyHost {

	public final String host;
	public final int port;
	public final boolean viaProxy;
	public final Date date;
	public final boolean enabled;

	public ProxyHost(String host, int port, boolean enabled, boolean viaProxy, Date date) {
		this.host = host;
		this.port = port;
		this.viaProxy = viaProxy;
		this.date = date;
		this.enabled = enabled;
	}

	// accessors
	// -----------------------------------------------------------------------

	public final String getHost() {
		return this.host;
	}

	public final int getPort() {
		return this.port;
	}

	public final boolean isViaProxy() {
		return viaProxy;
	}

	public final Date getDate() {
		return date;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isExpired() {
		long proxyTime = date.getTime();

		// Direct entries stay valid for 28 days and proxied ones for 7, counted in milliseconds
		// from date; e.g. an entry dated 8 days ago is expired only when viaProxy is true.
		long expirationTime = 1000L * 60 * 60 * 24 * 28; // four weeks
		if (viaProxy) {
			expirationTime = 1000L * 60 * 60 * 24 * 7; // one week
		}
		if (currentTime() > proxyTime + expirationTime) {
			return true;
		}
		return false;
	}

	private static long currentTime() {
		return System.currentTimeMillis();
	}

	public final String toString() {
		return host + ":" + port + " " + (viaProxy ? "proxy" : "direct") + " " + date;
	}

}
