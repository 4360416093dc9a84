package processing;

import contract.ProcessorContract;
import storedata.StoreData;

/**
 * Works on the given data and reports results to the callback.
 */
public class Processor {

    public Processor(StoreData data, ProcessorContract.Callback callback) {
    }
}
