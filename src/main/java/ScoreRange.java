import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Counts the messages sent of the maxCount needed; the count is kept as byte 0 of record 1 of the
 * record store storeName.
 */
public final class ScoreRange {
    public String storeName;
    public byte sentCount = 0;
    public byte maxCount;

    public ScoreRange(String storeName, byte maxCount) {
        this.storeName = storeName;
        this.maxCount = maxCount;
    }

    /**
     * Counts one more sent message and saves the count; returns true while more remain to send.
     */
    public boolean advance() {
        // This is a byte, so past 127 it wraps to -128.
        sentCount++;
        byte[] data = { sentCount };
        // Store failures are ignored; the count and the result still move on.
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // A new store's first record gets id 1, and later writes replace it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, 1);
            } else {
                rs.setRecord(1, data, 0, 1);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        return sentCount < maxCount;
    }
}
