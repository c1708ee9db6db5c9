/*
 * Keeps up to 16 requests in a ring indexed by their id. send stores a busy request, starts the
 * worker thread on first use and wakes it. The worker takes a busy request and fetches it outside
 * the lock, storing either response or a status of -1 with a message. It then clears busy and
 * posts event 15 with the id. Component.handleEvent removes the request with find and calls its
 * listener. reset stops the worker and drops the singleton.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The HTTP client: sends GET requests one after another on its own thread,
 * keeps each NetRequest by id and posts event 15 when its reply (or its
 * failure) is in.
 */
public final class HttpClient implements Runnable
{
    private static HttpClient instance;
    private NetRequest[] requests = new NetRequest[16];
    private int nextId;
    private boolean stopped;
    private Thread thread;

    public static HttpClient getInstance()
    {
        if(instance == null)
            instance = new HttpClient();
        return instance;
    }

    /** Queues a GET of {@code url}; {@code listener.handle} gets the request once it is done. */
    public final int send(String url, RequestListener listener)
    {
        synchronized(this)
        {
            int id = nextId;
            // Ids cycle from 0 to 15, so the seventeenth send reuses id 0 and replaces whatever
            // request is still stored there.
            nextId = (nextId + 1) % requests.length;
            NetRequest r = new NetRequest(id, url, null, listener, null);
            r.busy = true;
            requests[id] = r;
            if(thread == null)
            {
                stopped = false;
                thread = new Thread(this);
                thread.start();
            }
            // notify is called under the same lock the worker waits on, so a worker blocked in run
            // wakes and rescans the table.
            notify();
            return id;
        }
    }

    public final NetRequest find(int id, boolean remove)
    {
        synchronized(this)
        {
            NetRequest r = requests[id];
            if(remove)
                requests[id] = null;
            return r;
        }
    }

    public final void run()
    {
        int id = 0;
        while(true)
        {
            NetRequest r = null;
            synchronized(this)
            {
                while(!stopped && r == null)
                {
                    for(int i = 0; i < requests.length && r == null; i++)
                    {
                        // The scan starts at nextId, the oldest slot in the ring. With requests 0,
                        // 1 and 2 sent, nextId is 3, so slots 3 to 15 are checked first and then
                        // 0; the earliest busy request is usually fetched first.
                        id = (nextId + i) % requests.length;
                        if(requests[id] != null && requests[id].busy)
                            r = requests[id];
                    }
                    if(r == null)
                        try
                        {
                            // wait releases the lock, which lets send store a request and notify
                            // while the worker sleeps.
                            wait();
                        }
                        catch(InterruptedException e) { }
                }
                // reset sets stopped and notifies, so a waiting worker leaves here without
                // fetching anything more.
                if(stopped)
                    return;
            }
            // The fetch runs outside the lock, so send and find are not blocked during network
            // I/O.
            fetch(r);
            r.busy = false;
            // id still holds the slot where r was found, which is the id send returned for it.
            EventLoop.post(15, id, 0);
        }
    }

    private static void fetch(NetRequest r)
    {
        HttpConnection c = null;
        InputStream in = null;
        try
        {
            c = (HttpConnection)Connector.open(r.url);
            c.setRequestMethod(HttpConnection.GET);
            // A reply other than 200 becomes an exception with a message such as "HTTP 404", so it
            // takes the same failure path as a connection error.
            if(c.getResponseCode() != HttpConnection.HTTP_OK)
                throw new Exception("HTTP " + c.getResponseCode());
            in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            r.response = out.toByteArray();
        }
        catch(Exception e)
        {
            // On any failure, status is -1 and body holds the message bytes; response stays unset.
            r.status = -1;
            r.body = (e.getMessage() != null ? e.getMessage() : e.toString()).getBytes();
        }
        try
        {
            if(in != null)
                in.close();
            if(c != null)
                c.close();
        }
        catch(Exception e) { }
    }

    /** Stops the client and drops its requests. */
    public static void reset()
    {
        if(instance == null)
            return;
        synchronized(instance)
        {
            instance.stopped = true;
            instance.thread = null;
            instance.notify();
        }
        // The next getInstance builds a new client with an empty table and no thread.
        instance = null;
    }
}
