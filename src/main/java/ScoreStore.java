import javax.microedition.rms.RecordStore;

/**
 * The ranking data: ten scores, names and extra values, kept in the record store "dizhu3".
 */
public final class ScoreStore {
    public int[] scores = new int[10];
    public String[] names = { "", "", "", "", "", "", "", "", "", "" };
    public int[] extras = new int[10];
    public RecordStore recordStore = null;

    /**
     * Deletes the ranking store so that it can be written anew; a missing store is no error.
     */
    public static void clearStore() {
        try {
            // Deleting also fails while the store is open in this MIDlet; that failure is ignored
            // too and the store stays.
            RecordStore.deleteRecordStore("dizhu3");
        } catch (Exception e) {
        }
    }
}
