// Stand-in for the reader SDK's reader fragment, which renders an edition's pages: here it shows
// the current page group's label and a button that turns to the next group.
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.edition.PageGroups;

import java.util.ArrayList;

public class ReaderFragment extends BaseFragment {

    private static final String ARG_PAGES = "pages";

    public Button mNextButton;
    private TextView mPageLabel;
    private PageGroups mPageGroups;
    private int mCurrentIndex = 0;

    public static ReaderFragment newInstance(ArrayList<String> pages) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PAGES, pages);
        ReaderFragment fragment = new ReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        // A framework LinearLayout holding android.R.id.text1
        return android.R.layout.activity_list_item;
    }

    @Override
    public void setupArguments(Bundle args) {
        mPageGroups = new PageGroups(args.getStringArrayList(ARG_PAGES));
    }

    @Override
    public void setupViews(View rootView) {
        mPageLabel = rootView.findViewById(android.R.id.text1);
        mNextButton = new Button(getContext());
        mNextButton.setText(">");
        mNextButton.setOnClickListener(v -> nextPage());
        mRootView.addView(mNextButton);
    }

    @Override
    public void setupComponents() {
        mPageLabel.setText(getPageNumberString(mCurrentIndex));
    }

    public PageGroups getPageGroups() {
        return mPageGroups;
    }

    public String getPageNumberString(int groupIndex) {
        return mPageGroups.getLabel(groupIndex);
    }

    private void nextPage() {
        if (mCurrentIndex + 1 < mPageGroups.size()) {
            mCurrentIndex++;
            mPageLabel.setText(getPageNumberString(mCurrentIndex));
            ((PSReaderContainerActivity) getActivity()).handleAction(
                    new Action(Action.ActionName.PAGE_CHANGED, mPageGroups.getFirstPnum(mCurrentIndex)));
        }
    }
}
