package unnamed;

public final class NetRequest
{
  public String url;
  public byte[] body;
  public byte[] response;
  public boolean busy;
  public Component callback;
  public int retries;
  public PacketListener listener;
  public int attempt;
  
  public NetRequest() {}
  
  public NetRequest(int attempt, String url, byte[] body, PacketListener listener, Component callback)
  {
    this.attempt = attempt;
    this.url = url;
    this.body = body;
    this.busy = false;
    this.retries = 0;
    this.callback = callback;
    this.listener = listener;
  }
}
