package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/** Test helper: runs the stand-in server (stubs/server.py) on 127.0.0.1 and talks to it over HTTP. */
public final class StandIn
{
    public static Process process;
    public static String url;

    public static void start(int port) throws Exception
    {
        // stderr is merged so that the first line read is either the server's start message or its
        // error.
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", Integer.toString(port)).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the server prints its first line; anything without 'listening' is reported
        // with that line.
        String line = r.readLine();
        if(line == null || line.indexOf("listening") < 0)
            throw new IllegalStateException("stand-in did not start: " + line);
        url = "http://127.0.0.1:" + port + "/";
        // The server process is ended when the JVM exits; the tests never stop it themselves.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() { process.destroy(); }
        });
    }

    /** GETs {@code op/?query} and parses the reply. */
    public static DataNode get(String opAndQuery) throws Exception
    {
        InputStream in = new URL(url + opAndQuery).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[512];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while((n = in.read(b)) > 0)
            out.write(b, 0, n);
        in.close();
        return DataNode.parse(out.toByteArray());
    }

    /** Logs in as {@code user} (empty: a new player) and returns the session id. */
    public static String login(String user) throws Exception
    {
        return get("login/?token=" + TokenSigner.createToken(user, "holdem-stand-in")).findChild(3).value;
    }
}
