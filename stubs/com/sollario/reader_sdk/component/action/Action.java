// Stand-in for the reader SDK's Action: an event of the reader screen, with its name and its
// parameters, handed to PSReaderContainerActivity.handleAction.
package com.sollario.reader_sdk.component.action;

import java.util.HashMap;

public class Action {

    public enum ActionName {
        EDITION_LOADED,
        PAGE_CHANGED
    }

    public enum ActionParam {
        PAGE_NUM
    }

    private final ActionName name;
    private final HashMap<ActionParam, Object> params = new HashMap<>();

    public Action(ActionName name, int pageNum) {
        this.name = name;
        params.put(ActionParam.PAGE_NUM, pageNum);
    }

    public ActionName getName() {
        return name;
    }

    public HashMap<ActionParam, Object> getParams() {
        return params;
    }
}
