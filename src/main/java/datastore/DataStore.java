package datastore;

import content.Content;
import storedata.StoreData;

/**
 * Keeps the data and the last content written into it.
 */
public class DataStore {
    /**
     * Created once; getData always returns this same instance.
     */
    private final StoreData data = new StoreData();
    private Content content;

    public StoreData getData() {
        return data;
    }

    /**
     * Each call replaces the previously stored content.
     */
    public void setContent(Content content) {
        this.content = content;
    }
}
