// Starts the stand-in servers (the app's server and the violation service) on 127.0.0.1 for local runs and tests.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public final class StubServers {

    private StubServers() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer[] s = start(Integer.getInteger("stub.appPort", 18080), Integer.getInteger("stub.violationPort", 18081));
        System.out.println("Stub servers listening: app server http://127.0.0.1:" + s[0].getAddress().getPort()
                + "/icmsService/ , violation service http://127.0.0.1:" + s[1].getAddress().getPort() + "/");
    }

    /** Starts both servers (port 0 picks a free port) and returns them: [app server, violation service]. */
    public static HttpServer[] start(int appPort, int violationPort) throws IOException {
        File dir = baseDir();
        HttpServer app = HttpServer.create(new InetSocketAddress("127.0.0.1", appPort), 0);
        app.createContext("/", new AppServer(dir));
        HttpServer violation = HttpServer.create(new InetSocketAddress("127.0.0.1", violationPort), 0);
        violation.createContext("/", new ViolationServer(new File(dir, "data")));
        app.start();
        violation.start();
        return new HttpServer[] {app, violation};
    }

    /** System property stub.dir, default "stubs". */
    public static File baseDir() {
        return new File(System.getProperty("stub.dir", "stubs"));
    }
}
