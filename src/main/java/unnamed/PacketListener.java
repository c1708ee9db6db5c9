package unnamed;

public interface PacketListener {

    public boolean handle(NetRequest packet);
    
    
    
} // end PacketListener
