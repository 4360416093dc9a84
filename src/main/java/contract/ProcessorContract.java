package contract;

import content.Content;

/**
 * What a Processor tells the one that started it.
 */
public interface ProcessorContract {

    /**
     * Called with each result the Processor produces.
     */
    interface Callback {
        void onResult(Content content);
    }
}
