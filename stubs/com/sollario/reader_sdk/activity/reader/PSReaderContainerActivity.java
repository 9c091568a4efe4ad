// Stand-in for the reader SDK's reader screen, which opens an edition and renders it: here it takes
// the edition's guid and page-group labels from the intent, shows a ReaderFragment and sends the
// reader's events (EDITION_LOADED, then PAGE_CHANGED on each turn) through handleAction.
package com.sollario.reader_sdk.activity.reader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.edition.Edition;
import com.sollario.reader_sdk.fragment.ReaderFragment;

public class PSReaderContainerActivity extends AppCompatActivity {

    public static final String EXTRA_EDITION_GUID = "editionGuid";
    public static final String EXTRA_PAGES = "pages";

    protected Edition mCurrentEdition;
    protected ReaderFragment mReaderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentEdition = new Edition(getIntent().getStringExtra(EXTRA_EDITION_GUID));
        mReaderFragment = ReaderFragment.newInstance(getIntent().getStringArrayListExtra(EXTRA_PAGES));
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mReaderFragment)
                .commitNow();

        handleAction(new Action(Action.ActionName.EDITION_LOADED,
                mReaderFragment.getPageGroups().getFirstPnum(0)));
    }

    public boolean handleAction(Action action) {
        return true;
    }
}
