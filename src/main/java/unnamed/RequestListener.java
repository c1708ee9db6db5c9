/*
 * A single callback that is handed a NetRequest and returns a boolean.
 */
package unnamed;

public interface RequestListener {

    public boolean handle(NetRequest request);
    
    
    
} // end RequestListener
