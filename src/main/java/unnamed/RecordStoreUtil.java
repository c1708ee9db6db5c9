/*
 * Keeps a PokerApp's state in a single-record RMS store named by id: saveRecord lets
 * stateObj.write serialize into memory and stores the bytes as the store's only record, and
 * loadRecord reads record 1 back into stateObj.read. deleteStore and storeExists wrap the matching
 * RecordStore calls, and every method reports failure as false instead of throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreUtil {


    public static final boolean saveRecord(String id, PokerApp stateObj) {
        RecordStore store = null;

        try {
            ByteArrayOutputStream outB = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(outB);
            boolean written = stateObj.write(id, stream);
            stream.close();

            // Nothing is stored when stateObj.write returns false, yet the method still returns
            // true.
            if (written == true) {
                store = RecordStore.openRecordStore(id, true);
                byte[] b = outB.toByteArray();

                // The first save adds the record, which gets id 1 in a new store; later saves
                // overwrite record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(b, 0, b.length);
                }
                else {
                    store.setRecord(1, b, 0, b.length);
                } // end if
                
                store.closeRecordStore();
            } // end if

            return(true);
        }
        catch (Exception e) {
            // Closes the store if it was opened before the failure, so it is not left open.
            try {
                if (store != null) {
                    store.closeRecordStore();
                } // end if
            }
            catch (Exception f) { }

            return(false);
        } // end try
    } // end saveRecord
        

    
    public static final boolean loadRecord(String id, PokerApp stateObj) {
        RecordStore store = null;
        
        try {
            // Opens without creating, so a missing store or missing record 1 ends in the catch and
            // returns false.
            store = RecordStore.openRecordStore(id, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();

            ByteArrayInputStream inB = new ByteArrayInputStream(data, 0, data.length);
            DataInputStream stream = new DataInputStream(inB);
            stateObj.read(id, stream);
            stream.close();
            
            return(true);
        }
        catch (Exception e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                } // end if
            }
            catch (Exception f) { }

            return(false);
        } // end try
    } // end loadRecord



    public static final boolean deleteStore(String id) {
        try {
            RecordStore.deleteRecordStore(id);
            return(true);
        }
        catch (RecordStoreNotFoundException e) { }
        catch (Exception e) { }
        return(false);
    } // end deleteStore



    public static final boolean storeExists(String id) {
        try {
            // Opening without create doubles as the existence test; any failure, not only a
            // missing store, reports false.
            RecordStore store = RecordStore.openRecordStore(id, false);
            store.closeRecordStore();
            return(true);
        }
        catch (RecordStoreNotFoundException e) { }
        catch (Exception e) { }
        return(false);
    } // end storeExists



} // end class RecordStoreUtil
