package storedata;

/**
 * The data a DataStore holds and a Processor works on.
 */
public class StoreData {
}
