// Stand-in for the reader SDK's edition object: here only its guid.
package com.sollario.reader_sdk.component.object.edition;

public class Edition {

    private final String editionGuid;

    public Edition(String editionGuid) {
        this.editionGuid = editionGuid;
    }

    public String getEditionGuid() {
        return editionGuid;
    }
}
