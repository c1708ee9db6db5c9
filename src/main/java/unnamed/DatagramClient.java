/*
 * Runs a sequenced, acknowledged message channel over a J2ME datagram connection. connect starts a
 * worker whose run splits into two threads. One blocks in receive and hands each datagram to
 * processPacket. The other runs serviceLoop, which flushes queued packets and calls checkTimeouts
 * for keep-alives, retransmits and error detection. Outgoing packets are built by send or
 * sendTyped into a 16-slot ring keyed by sequence number and leave through resend, which stamps
 * the synchronized clock; acks in control packets free slots and set the clock offset. Received
 * game payloads fill a second 16-slot ring that callers drain with nextPacket, and state changes
 * and errors are reported through EventLoop.post.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class DatagramClient implements Runnable {

    
    // Packet data for sending a keep-alive packet
    public static final byte keepAliveData[] = {(byte) 248};
    /**
     * When true, data packets carry type 3 instead of 0, and resend marks each packet acknowledged
     * right after its first send, so checkTimeouts never retransmits it.
     */
    public static boolean altProtocol = false;
    
    /* The packets built below start with this header:

       Length    -  short     - ( 2 bytes) - Total packet length
       StartID1  -  int       - ( 4 bytes) - Protocol ID #1
       StartID2  -  int       - ( 4 bytes) - Protocol ID #2
       ClockId   -  int       - ( 4 bytes) - Clock value for time sync
       PacketID  -  byte      - ( 1 bytes) - Identifies the data payload
       Sequence  -  int       - ( 4 bytes) - Packet sequence number
       PayLoad   -  optional  - ( X bytes) - The actual data
    */

    // Client stuff
    private DatagramConnection connection = null;
    /**
     * Empty until the first control reply arrives; run clears it for each new connection, and
     * while it is empty and nothing is in flight the receive loop keeps sending type-1 packets.
     */
    private String  serverAddress       = "";
    private String  pendingAddress      = "";
    private String  pendingPort;
    /**
     * Last address and port reported by the peer; when a control packet reports a different pair,
     * processPacket adopts it, calls syncAddress and queues a keep-alive.
     */
    private String  currentAddress      = "";
    private String  currentPort;
    private String  host;
    private int[]   addressBytes        = new int[4];
    private int     addressValue        = 0;
    private int     port                = 0;
    /**
     * Nonzero means a reconnect is under way: run's finally retries while it is 1 to 4, and the
     * IOException and connect-failure paths skip shutdown and error reporting while it is nonzero.
     */
    private int     reconnectAttempts   = 0;
    /**
     * running lasts from connect until run's finally; stopped is true whenever no receive loop is
     * active; closing, set by shutdown, ends the receive loop; shutdownRequested ends both loops.
     */
    public boolean  running             = false;
    public boolean  stopped             = true;
    public boolean  closing             = false; 
    public boolean  shutdownRequested   = false;
    public boolean  stopping            = false;
    private boolean receiving           = false;
    private boolean connecting          = false;
    private int timeoutCount            = 0;
    /**
     * Set by disconnect when it must wait for acks; the next ack then turns it into
     * shutdownRequested.
     */
    private boolean deferredDisconnect  = false;
    /**
     * Timestamps compared in checkTimeouts: last datagram received, last game packet, last send,
     * and last time a packet was queued.
     */
    private long lastPacketTime         = 0;
    private long lastGamePacketTime     = 0;
    private long lastSendTime           = 0;
    private long lastQueueTime          = -1;
    private int sampleIndex;
    
        // Clock Sync stuff
    
    private byte[][] sentPackets = new byte[16][]; // holds last 16 packets for resending if necessary
    /**
     * Per slot: 1 means built but not yet sent, each send adds one, and -1 means acknowledged.
     */
    private byte[]   sendRetries = new byte[16];   // # of times packets have been sent
    private boolean[] ackFlags   = new boolean[16];
    /**
     * Send time per slot; the ack handler subtracts it from the current time to get the round
     * trip.
     */
    private long[] sendTimes     = new long[16];
    /**
     * Last eight round-trip samples; smoothedRtt is kept as their running sum, not an average.
     */
    private long[] rttSamples = new long[8];
    /**
     * -1 until the first ack; afterwards currentTimeMillis minus this value is the clock stamped
     * into each outgoing packet.
     */
    private long clockOffset           = -1L;
    private int smoothedRtt            = 0;
    
    public int totalBytes = 0;
    public int trafficBytes = 0;
    
    
    // Calculated packet information
    
    private int sequenceNumber = 0;
    /**
     * lastSentSeq is the newest sequence handed to the connection; inFlight is set to 1 on every
     * send and cleared only when that packet is acked.
     */
    private int lastSentSeq = 0;
    private int inFlight = 0;
    /**
     * Number of packets built but waiting for the service thread to send them.
     */
    private int queuedCount = 0;
    
    // synch objects
    private Object connectLock = new Object();
    private Object closeLock = new Object();

    /**
     * sendBuffer holds the packet being built by send or sendTyped; datagramBuffer is where resend
     * rebuilds it with a fresh clock stamp.
     */
    private ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
    private DataOutputStream sendStream = new DataOutputStream(sendBuffer);
    private ByteArrayOutputStream datagramBuffer = new ByteArrayOutputStream();
    private DataOutputStream datagramStream = new DataOutputStream(datagramBuffer);
    private ByteArrayInputStream receiveBuffer;
    private DataInputStream receiveStream;

    /**
     * Written into every data packet; a nonzero filterId also makes processPacket drop game
     * packets carrying another id.
     */
    private byte seat = 0;
    private int filterId = 0;
    public boolean connected = false;
    public int errorCode = -1;
    /**
     * run uses these two flags to decide whether a call should start the service loop or the
     * receive loop.
     */
    private boolean threadIdle = true;
    private boolean inLoop = false;
    /**
     * True while the service thread sleeps on sentPackets, telling sendOrQueue it must notify to
     * wake it.
     */
    private boolean waitingForAck = false;
    
    public Thread worker = null;
    /**
     * Game packets whose sequence is not above this value are dropped as duplicates or stale.
     */
    public int lastReceivedSeq = -1;
    private static DatagramClient instance; 
    public String errorMessage;
    /**
     * Shared buffer behind readStream; each nextPacket call copies its payload here, overwriting
     * the previous one.
     */
    private byte[] readBuffer = new byte[512];
    private DataInputStream readStream;
  
    /**
     * Ring of the last 16 received game payloads; queueTail counts every enqueue, queueHead every
     * read, and both index slots with & 15.
     */
    private byte[][] queuedPackets;
    
    private int[] queuedLengths;
    private int[] queuedSeqs;
    private int queueTail = 0;
    
    private Display display;
    private int queueHead = 0;
    public boolean statusUpdates = false;
    
    
    /**
     * Timestamps start at construction so checkTimeouts' intervals count from now; the object
     * registers itself as the instance that disconnectAll stops.
     */
    public DatagramClient(Display display) {
        super();
        lastPacketTime = System.currentTimeMillis();
        lastSendTime = System.currentTimeMillis();
        lastGamePacketTime = lastPacketTime;
        
        readStream = new DataInputStream(new ByteArrayInputStream(readBuffer));
        this.display = display;
        queuedPackets = new byte[16][];
        queuedLengths = new int[16];
        queuedSeqs     = new int[16];
        instance = this;
    } 
    
    
    
    public final void connect(String host, boolean waitForConnected) {
        this.host = host;
        shutdownRequested = false;
        stopping = false;
        lastReceivedSeq = -1;
        errorCode = -1;
        
        // Only a stopped client starts a worker; a call while one is active just returns after
        // resetting the fields above.
        if (stopped) {
            running = true;
            worker = new Thread(this);                
        } else { // connected, or the worker already runs an attempt
          return;
        }

        if (waitForConnected) {
            synchronized(connectLock) {
                // Starting the thread while holding connectLock means the worker cannot notify
                // before this thread is waiting, because notify needs the same lock that wait
                // releases.
                worker.start();
                try {
                    connectLock.wait();
                } catch (InterruptedException e) {
                    
                }
            }
            return;
        } else {
            worker.start();
        }
    }

    
    /**
     * Builds a packet with only the 19-byte header plus payload, without game id or seat; a null
     * payload gives length 19. The serviceLoop, checkTimeouts, shutdown and run paths use it for
     * type-1 packets.
     */
    private synchronized boolean sendTyped(byte[] payload, int type, boolean override, boolean sendNow) throws Exception {
        sendBuffer.reset();
        int len = 19;
        if (payload != null) {
            len += payload.length;
        }           
        sendStream.writeShort(len);
        sendStream.writeInt(-699937483);
        sendStream.writeInt(-1436793537);
        // Placeholder bytes 10 to 13; resend overwrites them with the clock value each time the
        // packet goes out.
        sendStream.writeInt(0); // reserve space for time 
        sendStream.writeByte(type);
        int seq = sequenceNumber++;
        sendStream.writeInt(seq);
        
        if (payload != null) {
            sendStream.write(payload);
        }
        
        // The slot is seq & 15, so seq 18 lands in slot 2 and replaces whatever seq 2 left there;
        // a retry count of 1 marks it queued but unsent.
        sendRetries[seq & 15] = 1;
        sentPackets[seq & 15] = sendBuffer.toByteArray();
        return sendOrQueue(override, sendNow, seq);
    }
    
    
    /**
     * Sets the game id and seat written into every later data packet and used to filter incoming
     * game packets.
     */
    public final void setFilter(int tableId, byte seat) {
        this.filterId   = tableId;
        this.seat = seat;
    }
    
    
    public final void disconnect(boolean immediate, boolean waitForClose, boolean waitUntilAcked) {
        if (!running) return;
        stopping = true;
        // With outstanding packets, the shutdown is deferred until the next ack arrives instead of
        // happening now.
        if (waitUntilAcked && (inFlight != 0 || queuedCount > 0)) {
            deferredDisconnect = true;
        } else {
            shutdownRequested = true;
            shutdown(immediate);
            // Blocks until run's finally sets running false and notifies closeLock.
            if (waitForClose) {
                synchronized(closeLock) {
                    try { 
                        if (running) {
                            closeLock.wait();
                        }
                    } catch (InterruptedException e) {

                    }
                }
            }
        }
    }
    
    
    
    /**
     * Returns false when not connected or if building or sending throws; otherwise true, whether
     * the packet went out now or was queued.
     */
    public final synchronized boolean send(byte[] payload, boolean sendNow) {
        if (!connected) {
            return false;
        }
        try {
            sendBuffer.reset();
            DataOutputStream stream = new DataOutputStream(sendBuffer);
            
            // 19 header bytes plus 2 for the game id and 1 for the seat; the 1-byte keepAliveData
            // payload gives 23.
            int len = 22; // length byte plus actual header data
            if (payload != null) {
                len += payload.length;
            }

            stream.writeShort(len); // length
            stream.writeInt(-699937483); // ID 1
            stream.writeInt(-1436793537); // ID 2
            stream.writeInt(0); // reserve space for time 

            if (altProtocol) {
                stream.writeByte(3); // data payload
            } else {
                stream.writeByte(0); // data payload
            }
            int seq = sequenceNumber++;
            stream.writeInt(seq);
            stream.writeShort(filterId); // game id
            stream.writeByte(seat); // seat
            
            if (payload != null) {
                stream.write(payload);
            }
            
            sendRetries[seq & 15] = 1;
            sentPackets[seq & 15] = sendBuffer.toByteArray();
            return sendOrQueue(false, sendNow, seq);
        } catch (Exception e) {
            return false;
        }
    }

    
    /**
     * With sendNow the packet goes out on the calling thread; otherwise it is counted for
     * serviceLoop, and the service thread is woken if it is sleeping.
     */
    private boolean sendOrQueue(boolean force, boolean sendNow, int seq) throws Exception {
        if (sendNow) {
            return resend(seq);
        }
        queuedCount++;
        lastQueueTime = System.currentTimeMillis();
        if (waitingForAck) {
            synchronized(sentPackets) {
                sentPackets.notify();
            }
        }
        return true;
    }

    
    /**
     * Sends the stored bytes of slot seq & 15 unless that slot is already acked, and records the
     * send time, byte counters and newest sent sequence.
     */
    private synchronized boolean resend(int seq) throws Exception{
        try {
            if (!running) return false;
            if (sendRetries[seq & 15] == -1) return true; // already acknowledged
            byte[] data = sentPackets[seq & 15];
            sendTimes[seq & 15] = System.currentTimeMillis();
            Datagram send = connection.newDatagram(data.length);
            
            datagramBuffer.reset();
            // Copies bytes 0 to 9 (length and the two IDs), writes a fresh clock in bytes 10 to
            // 13, then copies the rest from byte 14. With clockOffset 95100 at time 100000 the
            // stamp is 4900.
            datagramStream.write(data, 0, 10);
            if (clockOffset == -1L) {
                datagramStream.writeInt(0);
            } else {
                datagramStream.writeInt((int)(System.currentTimeMillis() - clockOffset));
            }
            datagramStream.write(data, 14, data.length - 14);
            send.setData(datagramBuffer.toByteArray(), 0, data.length);
            connection.send(send);
            send.reset();

            // In the alternate protocol a packet is treated as acked once sent; otherwise the
            // count grows so checkTimeouts can tell how often it went out.
            if (altProtocol) {
                sendRetries[seq & 15] = -1;
            } else {
                sendRetries[seq & 15]++;
            }
            lastSendTime = System.currentTimeMillis();
            lastSentSeq = seq;
            inFlight = 1;
            totalBytes += data.length;
            trafficBytes += data.length;
            return true;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    
    /**
     * Replaces the sample in slot sampleIndex & 7 and adjusts the sum by the difference;
     * sampleIndex only advances in run, once per received datagram.
     */
    private void updateRtt(long newRtt) {
        // update averages
        smoothedRtt -= rttSamples[sampleIndex & 7];
        smoothedRtt += newRtt;
        rttSamples[sampleIndex & 7] = newRtt;
    }


    private void serviceLoop() {
        inLoop = true;
        int errors = 0;
        while (running && !shutdownRequested) {
            try {
                checkTimeouts();
                // Sends every slot in the range from lastSentSeq to sequenceNumber whose count is
                // still 1, meaning queued and unsent, then zeroes the counter.
                if (queuedCount > 0) {
                    synchronized (this) {
                        for (int i = lastSentSeq; i <= sequenceNumber; i++) {
                            if (sendRetries[i & 15] == 1) {
                                queuedCount--;
                                resend(i);
                            }
                        }
                        queuedCount = 0;
                    }
                } else {
                    // With nothing queued, sleeps up to one second or until sendOrQueue notifies,
                    // so checkTimeouts still runs about once a second.
                    synchronized(sentPackets) {
                        waitingForAck = true;
                        sentPackets.wait(1000);
                    }
                    waitingForAck = false;
                }
                if (statusUpdates) {
                    EventLoop.post(4, 0,0);
                }
            }
            catch (Exception e) {
                // The counter is never reset, so the seventh exception in this loop forces an
                // immediate shutdown and counts a reconnect attempt.
                if (errors++ > 5) {
                    reconnectAttempts++;
                    shutdownRequested = true;
                    shutdown(true);
                    break;
                }
            }
        }
        threadIdle = true;
        inLoop = false;
    }
    
    
    /**
     * Checks the timers in priority order and acts on at most one condition per call: a connect
     * open longer than 18 s, a queue stuck over 3 s while receive is blocked, an unacked send
     * older than 6 s, 25 s without sending, 20 s without receiving, and 60 s without a game
     * packet.
     */
    private void checkTimeouts() throws Exception {
        if (stopped) {
            return;
        }
        long time = System.currentTimeMillis();
        // Opening the connection has blocked for more than 18 s: report error 5 and disconnect
        // without retrying.
        if (connecting && time - lastPacketTime > 18000) {
            setError(5, "Couldn't open a DC");
            lastPacketTime = time;
            reconnectAttempts = 0;
            disconnect(true, false, false);
            return;
        }
        // Queued packets have not been flushed for 3 s while the receive thread is blocked, so the
        // connection is torn down and counted as a reconnect attempt.
        if (queuedCount > 0 && time - lastQueueTime > 3000) {
            lastQueueTime = System.currentTimeMillis();
            if (receiving) {
                reconnectAttempts++;
                shutdownRequested = true;
                shutdown(true);
                return;
            }
        } else
        if (inFlight != 0 && time - lastSendTime > 6000) {
            // Scans the slots from lastSentSeq: a packet already sent three times (count 4) ends
            // the connection, error 1 if it was sequence 0 and error 6 otherwise; else the first
            // one sent but unacked is resent.
            for (int i = lastSentSeq; i <= sequenceNumber; i++) {
                if (sendRetries[i & 15] >= 4) {
                    if (i == 0) {
                        setError(1, "Never got a packet back from server.");
                    } else {
                        setError(6, "Tried sending packet " + i + " too many times");
                    }
                    disconnect(true, false, false);
                    break;
                }
                if (sendRetries[i & 15] > 1) {
                    resend(i);
                    break;
                }
            }
        } else
        if (time - lastSendTime > 25000) {
            lastSendTime = System.currentTimeMillis();
            sendTyped(null, 1, false, false);
        } else
        if (time - lastPacketTime > 20000) {
            // Nothing received for 20 s: during a reconnect this ends the connection with error 7,
            // otherwise it queues a keep-alive.
            lastPacketTime = System.currentTimeMillis();
            if (reconnectAttempts != 0) {
                setError(7, "Re-aquired DC but never got another data packet");
                reconnectAttempts = 0;
                disconnect(true, false, false);
                return;
            }
            sendTyped(null, 1, false, false);
            
        } else if (time - lastGamePacketTime > 60000) {
            // No game packet for 60 s: error 8 with an immediate close during a reconnect,
            // otherwise error 9 with a graceful one.
            lastGamePacketTime = System.currentTimeMillis();
            if (reconnectAttempts != 0) {
                setError(8, "Re-aquired DC but never got another game packet");
                disconnect(true, false, false);
                return;
            }
            setError(9, "Been too long since last game packet");
            disconnect(false, false, false);
        }
    }

   
    /**
     * Parses one received datagram: validates length and IDs, checks the clock stamp, then either
     * queues a game payload (type 0) or handles a control packet carrying the peer's address, port
     * and an ack.
     */
    private void processPacket(byte[] data) throws Exception {
        if (data.length <= 0) {
            return;
        }
        lastPacketTime = System.currentTimeMillis();
        receiveBuffer = new ByteArrayInputStream(data);
        receiveStream = new DataInputStream(receiveBuffer);
        short len;

        // The declared length must be 10 to 512 and fit in the buffer; anything else is ignored
        // without counting bytes.
        if ((len = receiveStream.readShort()) < 10 || len > 512 || len > data.length) {
            return;
        }
        totalBytes += len;
        trafficBytes += len;
        int id1 = receiveStream.readInt();
        int id2 = receiveStream.readInt();
        if (id1 != -699937483 || id2 != -1436793537) {
            return;
        }

        // Bytes 10 to 13 hold the peer's clock stamp, read as an int and widened.
        long sendTime = receiveStream.readInt();

        // Once synchronized, the stamp minus the local synchronized clock is taken as the delay;
        // more than 18000 ms drops the packet and counts it in timeoutCount.
        if (clockOffset != -1L) {
            long time = sendTime - (System.currentTimeMillis() - clockOffset);
            updateRtt(time);
            if (time > 18000L) {
                timeoutCount++;
                return;
            }
        }

        byte payloadType = receiveStream.readByte();
        if (payloadType == 0) { // server to player
            int sequence = receiveStream.readInt();
            int gameId = receiveStream.readShort();
            receiveStream.readByte(); // seat
            
            // A game packet needs at least the 22-byte header; the game id is read as a signed
            // short.
            if (len < 22) {
                return;
            }
            if (filterId != 0 && filterId != gameId) {
                return;
            }
            lastGamePacketTime = System.currentTimeMillis();
            // Only sequences above the last accepted one are queued, so duplicates and reordered
            // older packets are dropped; the payload is bytes 22 up to len.
            if (sequence > lastReceivedSeq) {

                int gameDataLength = len - 22;
                byte[] gameData = new byte[gameDataLength];
                System.arraycopy(data, 22, gameData, 0, gameDataLength);
                enqueue(gameData, sequence, gameDataLength);
                lastReceivedSeq = sequence;
                // A game packet arriving during a reconnect ends the reconnect count.
                if (!shutdownRequested && reconnectAttempts != 0) {
                    reconnectAttempts = 0;
                }
            }
        } else {
            addressValue = 0;
            StringBuffer addressString = new StringBuffer();
            
            for (int i = 0; i < 4; i++) {
                addressBytes[i] = receiveStream.readUnsignedByte();
                addressString.append(addressBytes[i]);
                if (i < 3) {
                    addressString.append('.');
                }
                // slap ip octecs in the address vars
                addressValue += addressBytes[i] << (i << 3);
            }
            String address = addressString.toString();
            
            addressString.setLength(0);
            port = receiveStream.readInt();

            String portString = addressString.append(port).toString();
    
            // -1 means the control packet acknowledges nothing.
            int ack = receiveStream.readInt();
    
            // Add the address and then send a keep alive
            if (serverAddress.equals("")) {
                serverAddress = address;
                if (reconnectAttempts == 0) {
                    currentAddress = address;
                    currentPort = portString;
                }
                setConnected(true);
            }
    
            // serverAddress is set just above when empty, so this runs for every control packet
            // and compares the reported address and port with the current pair.
            if (!serverAddress.equals("") || reconnectAttempts != 0) {
                pendingAddress = address;
                pendingPort = portString;
                if (currentAddress.compareTo(pendingAddress) != 0 ||
                    currentPort.compareTo(pendingPort) != 0) {
                    // Address/Port have changed
                    currentAddress = pendingAddress;
                    currentPort = pendingPort;
                    syncAddress();
                    send(DatagramClient.keepAliveData, false);
                } // end if
            }

            // check for an ack
            if (ack != -1 && sendRetries[ack & 15] != -1) {
                // Marks the slot acked and frees its bytes; inFlight clears only if this was the
                // newest sent packet.
                sendRetries[ack & 15] = -1;
                sentPackets[ack & 15] = null;
                if (ack == lastSentSeq) inFlight = 0; // the last packet sent is acked
                // delta is the full round trip; half of it goes into the RTT samples.
                long delta = System.currentTimeMillis() - sendTimes[ack & 15];
                updateRtt(delta / 2);
                // Aligns the local clock to the peer's stamp minus half the round trip: sendTime
                // 5000, delta 200 and now 100000 give clockOffset 95100, so later stamps read 4900
                // plus elapsed time.
                clockOffset = System.currentTimeMillis() - (sendTime - (delta >> 1));
    
                // A disconnect that waited for acks proceeds on the first ack received.
                if (deferredDisconnect) {
                    shutdownRequested = true;
                }
            }
        }
    }
    
    
    /**
     * Wakes a connect call waiting on connectLock and posts event 17 with 1 or 0.
     */
    private void setConnected(boolean connected) {
        this.connected = connected;
        synchronized(connectLock) {
            connectLock.notify();
        }
        EventLoop.post(17, (connected ? 1 : 0), 0);
    } // end setConnected
    
    
    
    private void syncAddress() {
        serverAddress = pendingAddress;
    }

    
    /**
     * Always wakes a waiting connect, but records and posts only the first error since errorCode
     * was last reset, and none while a disconnect is in progress.
     */
    private void setError(int code, String msg) {
        synchronized(connectLock) {
            connectLock.notify();
        }
        if (errorCode == -1 && !stopping){
             errorCode = code;
             errorMessage = msg;
            EventLoop.post(18, code, 0);
        }
    }

    /**
     * Stops the most recently constructed client immediately, without waiting.
     */
    public static void disconnectAll() {
        if (instance == null) {
            return;
        }
        instance.disconnect(true, false, false);
    }
    

    private void closeConnection() {
        // The connection is closed only while the receive thread is blocked in receive; otherwise
        // just the reference is dropped.
        if (receiving) {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Throwable t) {
                
            }
        }
        connection = null;
    }

    /**
     * Runs once per session: stopped or closing make later calls no-ops. Immediate mode closes at
     * once; otherwise it sends a final type-1 packet and polls every 50 ms, closing anyway after
     * 61 polls, about 3 s.
     */
    private void shutdown(boolean immediate) {
        if (stopped || closing) return;
        int c = 0;
        closing = true;
        if (immediate) {
            closeConnection();
            return;
        }
        try {
            if (connected && receiving) {
                sendTyped(null, 1, false, true);
            }
        } catch (Exception e) { }
        
        while (!stopped) {
            Thread.yield();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    ;
                }
                
                if (c++ >= 60) {
                        closeConnection();
                        break;
                }
        }
    }
    

    /**
     * Stores the payload in slot queueTail & 15 and posts event 6 with the new tail count.
     */
    private void enqueue(byte[] data, int sequence, int length) {
        queuedPackets[queueTail & 15] = data;
        queuedLengths[queueTail & 15] = length;
        queuedSeqs[queueTail & 15]     = sequence;
        queueTail++;
        EventLoop.post(6, queueTail, 0);
    }
    
    
    private boolean hasPending() {
        if (queueTail > queueHead) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Returns the oldest unread payload, or null when the ring is empty; the stream is shared and
     * rewound, so it must be read before the next call.
     */
    public final DataInputStream nextPacket() {
        if (hasPending()) {
            int index = queueHead++;
            return loadPacket(queuedPackets[index & 15], queuedLengths[index & 15]);
        }
        return null;
    }
    
    
    /**
     * Copies len bytes into readBuffer and rewinds readStream to its start; bytes past len still
     * hold older data.
     */
    private DataInputStream loadPacket(byte[] data, int len) {
        System.arraycopy(data, 0, readBuffer, 0, len);
        try {
            readStream.reset();
        } catch (IOException e) {
            
        }
        return readStream;
    }



// Implements runnable so that it can be run in it's own thread - and 
// open it's own connection.
    public final void run() {
        // The first entry on a new worker starts a second thread on run and stays here in
        // serviceLoop; that second call finds threadIdle false and falls through to the receive
        // loop below.
        if (threadIdle && !inLoop) {
            threadIdle = false;
            lastPacketTime = System.currentTimeMillis();
            lastSendTime = System.currentTimeMillis();
            lastGamePacketTime = lastPacketTime;
            lastQueueTime = lastPacketTime;

            new Thread(this).start();
            serviceLoop();
            return;
        }
        try {
            // Receives datagrams until shutdown sets closing or running is cleared;
            // shutdownRequested returns early and leaves cleanup to finally.
            stopped = false;
            // Stay running while nothing has gone catastrophically wrong.

            while (running && !closing) {
                Thread.yield();
                    // Check to see if the connection exists
                if (connection == null) {
                    lastPacketTime = System.currentTimeMillis();
                    lastSendTime = System.currentTimeMillis();
                    lastGamePacketTime = lastPacketTime;
                    lastQueueTime = lastPacketTime;
                    connecting = true;
                        // Open a connection to the datagram on the host
                    connection = (DatagramConnection)Connector.open("datagram://" + host, Connector.READ_WRITE, true);
                    connecting = false;

                    serverAddress = "";
                    // If the game view isn't showing already, show it here.
                    if (!((Displayable)GameView.getInstance()).isShown()) {
                        // Shows the game view once the connection opens, if it is not already on
                        // screen.
                        display.setCurrent(GameView.getInstance());
                        EventLoop.post(4, 0, 0);
                    }
                }
// -------------------------------------------------------------
// RECEIVE PACKETS AND LOGIN
// --------------------------------------------------------------
                try {


                    if (shutdownRequested){
                        return;
                    }
    
                    // Until the first control reply sets serverAddress, each pass sends a type-1
                    // packet at once, unless one is still unacked.
                    if (serverAddress == "" && inFlight == 0) {
                        sendTyped(null, 1, true, true);
                    }

                    if (shutdownRequested) {
                        return;
                    }
                    
                    // A 500-byte datagram is allocated for every receive.
                    Datagram receive = connection.newDatagram(500);
                    Thread.yield();
                    receiving = true;
                    connection.receive(receive);
                    receiving = false;
                    byte[] data = receive.getData();

                    sampleIndex++;
                    if (shutdownRequested) {
                        return;
                    }

                    // Process the packet and add them to the event queue.
                    processPacket(data);
                    receive.reset();
                    if (shutdownRequested) {
                        return;
                    }
                } 
                
                
                catch (InterruptedIOException ioee) { // Timeout
                    receiving = false;
                    connecting = false;
                } 
                
                catch (IOException ioe) {
                    receiving = false;
                    connecting = false;
                    // Outside a reconnect an I/O error closes the connection and reports error 3;
                    // shutdown sets closing, which ends the loop.
                    if (reconnectAttempts == 0) {
                        shutdown(true);
                        setError(3, "I0Exception: " + ioe.toString());
                    }
                }
            }
        } 
        catch (ConnectionNotFoundException con) {
            receiving = false;
            connecting = false;
            if (reconnectAttempts == 0) {
                shutdown(true);
                setError(11, "Not Found: " + con.toString());
            }
        } 
        catch (SecurityException se) {
            receiving = false;
            connecting = false;
            if (reconnectAttempts == 0) {
                shutdown(true);
                setError(12, "Not Allowed: " + se.toString());
            }
        } 
        catch (Throwable t) {
            receiving = false;
            connecting = false;
            if (reconnectAttempts == 0) {
                shutdown(true);
                setError(2, "Exception: " + t.toString());
            }
        }
        finally {
            receiving = false;
            
            // Always closes and clears the connection, marks the client stopped and wakes any
            // disconnect waiting on closeLock.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Throwable t) {
                    
                }
            }
            connection = null;  
            stopped = true;
            closing = false;
            connected = false;
            synchronized (closeLock) {
                running = false;
                closeLock.notify();
            }

            // During reconnect attempts 1 to 4 the client restarts in place by calling run again;
            // if serviceLoop has already exited, threadIdle is true and run splits into two
            // threads again.
            if (reconnectAttempts != 0 && reconnectAttempts <= 4) {
                running = true;
                shutdownRequested = false;
                run(); // retry the connection
            } else {
                // No retry: clear sequence, queue, filter and clock state so the next connect
                // starts fresh.
                sequenceNumber = 0;
                lastSentSeq = 0;
                inFlight = 0;
                queuedCount = 0;
                seat = 0;
                filterId = 0;
                deferredDisconnect = false;
                serverAddress = "";
                clockOffset = -1;
                errorCode = -1;
                if (reconnectAttempts == 0) {
                    setConnected(false);
                } else {
                    // errorCode is cleared first so setError records error 10 even if an earlier
                    // error was stored.
                    errorCode = -1;
                    setError(10, "Too many attempts to reconnect made.");
                }
                reconnectAttempts = 0;
            }

        }
    }   
// -----------------------------------------------------------------------------
 
    
}
