/*
 * Copies a sequence's id, name, start value, increment and comment between the API model and the
 * internal SequenceDescription, one field per field, in either direction.
 */
package com.oracle.pic.kiev.model;

import com.oracle.pic.kiev.SequenceDescription;

/**
 * Conversion methods for {@link SequenceDescription}
 */
public class SequenceDescriptionConvert {

    /**
     * The model's seqName becomes the internal name; a null desc throws NullPointerException.
     */
    public static SequenceDescription fromModel(com.oracle.pic.kiev.api.model.SequenceDescription desc) {
        return SequenceDescription.builder()
                .setId(desc.getId())
                .setName(desc.getSeqName())
                .setStartsWith(desc.getStartsWith())
                .setIncrementBy(desc.getIncrementBy())
                .setComment(desc.getComment())
                .build();
    }

    /**
     * The internal getSequenceID supplies the model id, and getName becomes seqName.
     */
    public static com.oracle.pic.kiev.api.model.SequenceDescription toModel(SequenceDescription desc) {
        return com.oracle.pic.kiev.api.model.SequenceDescription.builder()
                .id(desc.getSequenceID())
                .seqName(desc.getName())
                .startsWith(desc.getStartsWith())
                .incrementBy(desc.getIncrementBy())
                .comment(desc.getComment())
                .build();
    }

}
