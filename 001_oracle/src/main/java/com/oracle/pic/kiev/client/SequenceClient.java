/*
 * Represents one named sequence of a remote store: it keeps the description read when the sequence
 * was described and forwards value reads and increments to the frontend client. Each request is
 * addressed by the store's compartment, the store name and the sequence name. Service errors from
 * both calls become unchecked exceptions through the default translator.
 */
package com.oracle.pic.kiev.client;

import com.oracle.bmc.model.BmcException;
import com.oracle.pic.kiev.DataStoreBase;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.api.FrontendStreamClient;
import com.oracle.pic.kiev.api.requests.GetAndIncrementCurrentSequenceValueRequest;
import com.oracle.pic.kiev.api.requests.GetCurrentSequenceValueRequest;
import com.oracle.pic.kiev.client.exceptions.KievClientExceptionTranslator;
import com.oracle.pic.kiev.core.KievId;

import lombok.NonNull;

public class SequenceClient implements Sequence {
    @NonNull
    private final KievId kievId;
    @NonNull
    private final SequenceDescription desc;
    @NonNull
    private final FrontendStreamClient readerClient;
    @NonNull
    private final RawDataStoreClient ds;
    @NonNull
    private final KievClientExceptionTranslator exceptionTranslator;

    /**
     * Built by RawDataStoreClient.getSequence, which passes its own frontend client and itself; no
     * request is sent here.
     */
    public SequenceClient(KievId kievId, SequenceDescription desc, FrontendStreamClient readerClient,
                   RawDataStoreClient ds) {
        this.kievId = kievId;
        this.desc = desc;
        this.readerClient = readerClient;
        this.ds = ds;
        this.exceptionTranslator = KievClientExceptionTranslator.DEFAULT_TRANSLATOR;
    }

    @Override
    public long getID() {
        // Read from the cached description, so no service call is needed.
        return desc.getSequenceID();
    }

    @Override
    public DataStoreBase getDataStore() {
        return ds;
    }

    @Override
    public SequenceDescription getDescription() {
        return desc;
    }

    /**
     * Reads the current value without changing it.
     */
    @Override
    public long getCurrentValue() {
        try {
            GetCurrentSequenceValueRequest request = GetCurrentSequenceValueRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .sequence(desc.getName())
                .build();
            return readerClient.getCurrentSequenceValue(request).getValue();
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Uses a single service call to read and advance the sequence and returns the value in the
     * response; unlike getCurrentValue, each call changes the stored value.
     */
    @Override
    public long getNextValue() {
        try {
            GetAndIncrementCurrentSequenceValueRequest request =
                GetAndIncrementCurrentSequenceValueRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .sequence(desc.getName())
                .build();
            return readerClient.getAndIncrementCurrentSequenceValue(request).getValue();
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }
}
