package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online table's packet rules (DatagramClient) against a plain UDP socket on 127.0.0.1 as the server:
 * the header and clock checks, the sequence and table filters, and the ack that stops the resending.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DatagramClientTest
{
    /**
     * Both words lead every packet; replies with a different second word must be dropped.
     */
    static final int MAGIC1 = 0xD647CD35, MAGIC2 = 0xAA5C453F;
    static DatagramSocket server;
    static DatagramClient client;
    static InetAddress clientAddress;
    static int clientPort;

    @BeforeClass
    public static void start() throws Exception
    {
        // The client needs the running MIDlet's Display, so the app is started and the test waits
        // up to 10 s for its loading screen.
        Phone.start("http://127.0.0.1:1/");
        assertNotNull(Phone.waitFor(LoadingScreen.class, 10000));
        // The 8 s timeout is also how test b sees that the resending has stopped.
        server = new DatagramSocket(18402, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(8000);
        client = new DatagramClient(Display.getDisplay(GameView.midlet));
        client.connect("127.0.0.1:18402", false);
    }

    /** The next packet from the client: its bytes, the sender kept for the replies. */
    static DataInputStream receive() throws Exception
    {
        // Larger than the 512-byte limit, so no client packet is cut short.
        byte[] b = new byte[600];
        DatagramPacket p = new DatagramPacket(b, b.length);
        server.receive(p);
        // Replies go back to the address and port of the last packet received.
        clientAddress = p.getAddress();
        clientPort = p.getPort();
        return new DataInputStream(new java.io.ByteArrayInputStream(b, 0, p.getLength()));
    }

    /** Sends a server packet: length field {@code len} (-1: the real one), the magic, {@code clock}, kind, then {@code body}. */
    static void send(int len, int magic2, int clock, int kind, byte[] body) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The header is 15 bytes (length 2, two magic words 8, clock 4, kind 1), and the length
        // field counts the whole packet: an 8-byte game body gives 23.
        o.writeShort(len < 0 ? 15 + body.length : len);
        o.writeInt(MAGIC1);
        o.writeInt(magic2);
        o.writeInt(clock);
        o.writeByte(kind);
        o.write(body);
        server.send(new DatagramPacket(b.toByteArray(), b.size(), clientAddress, clientPort));
    }

    static void ack(int seq) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // An ack is kind 1, carrying the client's 4-byte address, its port and the sequence
        // acknowledged.
        o.write(clientAddress.getAddress());
        o.writeInt(clientPort);
        o.writeInt(seq);
        send(-1, MAGIC2, 1000, 1, b.toByteArray());
    }

    /** A game packet with sequence {@code seq}, table {@code table} and the one-byte payload {@code mark}. */
    static byte[] game(int seq, int table, int mark) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Sequence, table, a seat byte (0 here), then the payload, in the same layout the client
        // uses for its own data packets.
        o.writeInt(seq);
        o.writeShort(table);
        o.writeByte(0);
        o.writeByte(mark);
        return b.toByteArray();
    }

    /** The payload's first byte of the next game packet the client queued (waits up to 5 s). */
    static int next() throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        DataInputStream in;
        while((in = client.nextPacket()) == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertNotNull(in);
        return in.readByte();
    }

    /**
     * The tests share one client and server and run in name order. b and c expect the sequence
     * numbers this one leaves, 1 then 2 and on.
     */
    @Test
    public void a_headerClockSequenceAndTableRules() throws Exception
    {
        DataInputStream hello = receive();
        // The hello is 19 bytes, 15 of header plus sequence 0, of kind 1.
        assertEquals(19, hello.readShort());
        assertEquals(MAGIC1, hello.readInt());
        assertEquals(MAGIC2, hello.readInt());
        hello.readInt();
        assertEquals(1, hello.readByte());
        assertEquals(0, hello.readInt());
        client.connect("127.0.0.1:18402", false);   // again while connecting: the running worker is kept
        ack(0);
        long end = System.currentTimeMillis() + 5000;
        while(!client.connected && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(client.connected);
        // dropped: a wrong magic, a length under 10 or over 512, a clock more than 18 s ahead
        send(-1, 12345, 1000, 0, game(1, 0, 11));
        send(9, MAGIC2, 1000, 0, game(2, 0, 12));
        send(513, MAGIC2, 1000, 0, game(3, 0, 13));
        // 60 s ahead of the clock, past the 18 s allowed.
        send(-1, MAGIC2, 1000 + 60000, 0, game(4, 0, 14));
        send(-1, MAGIC2, 1000, 0, game(5, 0, 1));
        assertEquals(1, next());
        // dropped: the same sequence again and an older one
        send(-1, MAGIC2, 1000, 0, game(5, 0, 15));
        send(-1, MAGIC2, 1000, 0, game(4, 0, 16));
        send(-1, MAGIC2, 1000, 0, game(6, 0, 2));
        assertEquals(2, next());
        // once joined (table 7, seat 2): another table's packets are dropped, and the client's carry table and seat
        client.setFilter(7, (byte)2);
        send(-1, MAGIC2, 1000, 0, game(7, 8, 17));
        send(-1, MAGIC2, 1000, 0, game(8, 7, 3));
        assertEquals(3, next());
        // Only the table-7 packet got through.
        assertNull(client.nextPacket());
        assertTrue(client.send(new byte[] { 9 }, false));
        DataInputStream in = receive();
        // 23 = 15 of header + sequence 4 + table 2 + seat 1 + the one payload byte.
        assertEquals(23, in.readShort());
        // Skips the two magic words and the clock; the kind byte follows.
        in.skipBytes(12);
        assertEquals(0, in.readByte());
        assertEquals(1, in.readInt());
        assertEquals(7, in.readShort());
        assertEquals(2, in.readByte());
        assertEquals(9, in.readByte());
        ack(1);
        send(-1, MAGIC2, 1000, 0, game(9, 7, 4));
        assertEquals(4, next());   // the ack before it has been read too
    }

    @Test
    public void b_anUnackedPacketIsSentAgainUntilItsAck() throws Exception
    {
        assertTrue(client.send(new byte[] { 5 }, false));
        DataInputStream in = receive();
        // Skips the whole 15-byte header to read the sequence directly.
        in.skipBytes(15);
        assertEquals(2, in.readInt());
        in = receive();
        // Skips 14 bytes, the header up to the kind byte.
        in.skipBytes(14);
        assertEquals(0, in.readByte());
        assertEquals(2, in.readInt());
        ack(2);
        try
        {
            for(;;)
            {
                in = receive();
                in.skipBytes(14);
                // Other traffic is read past; only a resend of data packet 2 fails the test.
                assertFalse(in.readByte() == 0 && in.readInt() == 2);
            }
        }
        catch(SocketTimeoutException e)
        {
        }
    }

    /** The sequence number of the next data packet from the client (other kinds skipped). */
    static int dataSeq() throws Exception
    {
        for(;;)
        {
            DataInputStream in = receive();
            in.skipBytes(14);
            if(in.readByte() == 0)
                return in.readInt();
        }
    }

    @Test
    public void c_aLostPacketIsSentAgainWhenThePacketBeforeItIsAcked() throws Exception
    {
        assertTrue(client.send(new byte[] { 6 }, false));
        assertTrue(client.send(new byte[] { 7 }, false));
        int first = dataSeq(), second = dataSeq();
        ack(first);
        // The second packet's next appearance comes after the first is acked.
        assertEquals(second, dataSeq());
        ack(second);
    }
}
