package appstart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=AppStart`. Not named *Test, so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("servers: http " + host.servers.httpUrl() + ", xmpp 127.0.0.1:" + host.servers.xmppPort());
        AppHost.grantManifestPermissions();
        host.print = true;
        host.launch();
    }
}
