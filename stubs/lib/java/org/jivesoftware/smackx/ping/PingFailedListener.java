// Stand-in for Smack's org.jivesoftware.smackx.ping.PingFailedListener (Smack 3.2.1 has no ping package).
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {
    /** The server gave no answer to a ping within the reply timeout. */
    void pingFailed();
}
