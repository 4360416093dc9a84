/*
 * Links a Processor to a DataStore. The constructor creates the store, then hands its data and
 * this presenter, as callback, to a new Processor. onResult writes each delivered Content into the
 * store before telling the completion listener.
 */
package com.ralrodor.name.photo.editor;

import content.Content;
import contract.ProcessorContract;
import datastore.DataStore;
import processing.Processor;
import storedata.StoreData;

public class ProcessingPresenter implements ProcessorContract.Callback{

    private final CompletionListener listener;
    private final Processor processor;
    private final DataStore store;

    ProcessingPresenter(CompletionListener listener) {
        this.listener = listener;
        this.store = new DataStore();
        // The store is created first because the Processor is built with its data.
        this.processor = new Processor(store.getData(), this);
    }


    @Override
    public void onResult(Content content) {
        store.setContent(content);
        if(listener!=null) {
            listener.onComplete();
        }
    }

    Processor getProcessor() {
        return processor;
    }

    public DataStore getStore() {
        return store;
    }

    public StoreData getStoreItems() {
        return store.getData();
    }


    interface CompletionListener {
        void onComplete();
    }
}
