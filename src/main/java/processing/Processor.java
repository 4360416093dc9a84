package processing;

import contract.ProcessorContract;
import storedata.StoreData;

/**
 * Works on the given data and reports results to the callback.
 */
public class Processor {
    private final StoreData data;
    private final ProcessorContract.Callback callback;

    public Processor(StoreData data, ProcessorContract.Callback callback) {
        this.data = data;
        this.callback = callback;
    }
}
