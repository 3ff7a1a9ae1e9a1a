package com.example.xicheba;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Test helpers: the stub servers on this machine, and waiting for the app's background loads. */
public final class TestSupport {

    private static Process servers;

    /** Starts the stub servers (stubs/) unless something already listens on their ports. */
    public static synchronized void startServers() throws Exception {
        if (listening(18080) && listening(18081)) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("stub.classes"),
                "-Dstub.dir=" + System.getProperty("stub.dir"), "stubserver.StubServers");
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(System.getProperty("stub.classes"), "../stub-servers.log"));
        servers = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> servers.destroy()));
        long end = System.currentTimeMillis() + 20000;
        while (!(listening(18080) && listening(18081))) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("stub servers did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds (background loads finish on real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** Posts a form to an action of the stub app server and returns its JSON answer. */
    public static JSONObject api(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/icmsService/interactiveMobile/" + action)
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** A phone number no test has used yet, valid for CommonNetwork.checkMobileNumber. */
    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers the phone on the stub app server with the code it issues; returns the user info. */
    public static JSONObject register(String phone, String pwd) throws Exception {
        String code = api("user/checkUserRegedit", "user=" + phone).getJSONObject("resultObject").getString("code");
        return api("user/userRegister", "user=" + phone + "&pwd=" + pwd + "&code=" + code)
                .getJSONObject("resultObject").getJSONObject("userinfo");
    }
}
