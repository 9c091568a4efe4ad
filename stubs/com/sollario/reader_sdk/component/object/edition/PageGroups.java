// Stand-in for the reader SDK's page groups: the pages shown together, each group named by a label
// such as "1" or "2 & 3". Page numbers run from 1 through the groups, one per "&"-joined part.
package com.sollario.reader_sdk.component.object.edition;

import java.util.List;

public class PageGroups {

    private final List<String> labels;

    public PageGroups(List<String> labels) {
        this.labels = labels;
    }

    public int size() {
        return labels.size();
    }

    public String getLabel(int index) {
        return labels.get(index);
    }

    public int getFirstPnum(int index) {
        int pnum = 1;
        for (int i = 0; i < index; i++) {
            pnum += labels.get(i).split("&").length;
        }
        return pnum;
    }

    public int getIndexForPnum(int pnum) {
        int index = 0;
        while (index + 1 < labels.size() && getFirstPnum(index + 1) <= pnum) {
            index++;
        }
        return index;
    }
}
