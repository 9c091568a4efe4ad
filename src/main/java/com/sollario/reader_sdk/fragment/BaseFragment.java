/*
 * Abstract base for reader fragments that splits setup into steps subclasses fill in: onCreate
 * makes a Handler and passes the arguments to setupArguments, onCreateView inflates getLayout()
 * and calls setupViews, and onViewCreated calls setupComponents. A first-load flag is written to
 * and read back from the saved-state bundle under "firstload", and set back to true on every stop.
 * The toast helpers and onContentException touch the activity only while usable() holds.
 */
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

public abstract class BaseFragment extends Fragment {
    private final static String TAG = "PS_" + BaseFragment.class.getSimpleName();

    protected Handler mHandler;
    protected ViewGroup mRootView;
    protected ViewGroup mParentContainer;
    protected boolean mIsFirstLoad = true;
    public ReaderManager mReaderManager = ReaderManager.getInstance();
    protected boolean mOnCreateViewCalled = false;

    public abstract int getLayout();

    public abstract void setupArguments(Bundle args);

    public abstract void setupViews(View rootView);

    public abstract void setupComponents();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread for fragment callbacks.
        mHandler = new Handler();

        // getArguments() returns null when no arguments bundle was set, so setupArguments must
        // accept null.
        setupArguments(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mParentContainer = container;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the cast requires the layout's root to be a ViewGroup.
        mRootView = (ViewGroup) inflater.inflate(getLayout(), container,
                false);

        setupViews(mRootView);
        // Set only after setupViews returns and cleared in onDestroyView, so it marks that the
        // view hierarchy currently exists.
        mOnCreateViewCalled = true;

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupComponents();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Without a saved bundle the flag keeps its current value, true for a new instance.
            mIsFirstLoad = savedInstanceState.getBoolean("firstload");
        }
    }

    @Override
    public void onStop() {
        mIsFirstLoad = true;

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("firstload", mIsFirstLoad);
    }

    @Override
    public void onDestroy() {
        // After this getHandler() returns null, so posted work must check for null first.
        mHandler = null;
        mRootView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOnCreateViewCalled = false;
    }

    public void displayToast(String message, int length) {
        // A null or empty message shows nothing.
        if (usable() && !TextUtils.isEmpty(message)) {
            PSUtils.displayToast(getActivity(), message, length);
        }
    }

    public void displayToast(String message) {
        displayToast(message, Toast.LENGTH_SHORT);
    }

    public void displayUnknownErrorToast() {
        displayToast(getString(R.string.error_unknown));
    }

    public Handler getHandler() {
        return mHandler;
    }

    // Check if fragment is usable.
    public boolean usable() {
        // isStateSaved() is true once onSaveInstanceState has run, so no UI is touched after the
        // state is saved.
        return isAdded() && getActivity() != null && !this.isRemoving() && !isStateSaved();
    }

    public boolean usableAndResumed() {
        return usable() && isResumed();
    }

    public void onContentException(ContentException ex) {
        Exception e = ex.getInternalException();

        if (e != null) {
            e.printStackTrace();
        }

        try {
            if (PSUtils.isDebug()) {
                ContentException.Reason reason = ex.getReason();

                String message = null;

                // The internal exception's text is used only for the EXCEPTION reason; if there is
                // none, or its message is null, the reason name is used. For a reason R from
                // source S, the message becomes "S", a line separator, then "R".
                if (reason == ContentException.Reason.EXCEPTION && e!=null) {
                    message = e.getMessage();
                }

                if (message==null) {
                    message = reason.name();
                }

                message = "Source: " + ex.getSource() + System.lineSeparator()
                            + message;

                Log.w(TAG, message);
                if (e!=null) {
                    e.printStackTrace();
                }

                if (usable()) {
                    PSUtils.displayToast(getActivity(), message);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

}
