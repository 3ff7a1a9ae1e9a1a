// Stand-in for the SMS gateway in local runs and tests: prints each text and appends it to an outbox file.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class SmsGateway {

    private SmsGateway() {
    }

    public static synchronized void send(String phone, String text) {
        String line = "SMS to " + phone + ": " + text;
        System.out.println(line);
        File f = outbox();
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), Http.UTF8)) {
            w.write(line + "\n");
        } catch (IOException e) {
            System.err.println("cannot write " + f + ": " + e);
        }
    }

    /** System property stub.smsOutbox, else <stub.dir>/../target/sms-outbox.txt. */
    public static File outbox() {
        String p = System.getProperty("stub.smsOutbox");
        return p != null ? new File(p) : new File(StubServers.baseDir(), "../target/sms-outbox.txt");
    }
}
