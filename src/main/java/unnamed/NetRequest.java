/*
 * Holds one HTTP request's id, URL, body and listener plus its raw response bytes, busy flag and
 * status; the full constructor starts it not busy, with status 0.
 */
package unnamed;

public final class NetRequest
{
  public String url;
  public byte[] body;
  public byte[] response;
  public boolean busy;
  public Component callback;
  public int status;
  public RequestListener listener;
  public int id;
  
  public NetRequest() {}
  
  public NetRequest(int id, String url, byte[] body, RequestListener listener, Component callback)
  {
    this.id = id;
    this.url = url;
    this.body = body;
    this.busy = false;
    this.status = 0;
    this.callback = callback;
    this.listener = listener;
  }
}
