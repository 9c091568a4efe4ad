/*
 * Extends the SDK's full reader container to report each loaded edition or page change. It builds
 * a JSON record of the edition GUID and its viewed page numbers. That record goes through the
 * static UserMetering page-limit check when metering applies, and a pageChanged event is then sent
 * to Flutter. The metering check sits in its own try block, so a failure there does not stop the
 * event. On destroy it sends closeReader over the shared channel. It carries the MeteringSingleton
 * map when metering is enabled and null otherwise, and super.onDestroy runs after even if sending
 * fails.
 */
package com.sollario.feedapp.activities;

import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reader container that reports page changes
 * to the Flutter application using MethodChannel
 */

public class FlutterReaderContainerActivity extends PSReaderContainerActivity {

    @Override
    public boolean handleAction(Action action)
    {
        // A null action skips all reporting but is still passed to the superclass below.
        if (action != null)
        {
            try
            {
                Action.ActionName name = action.getName();
                HashMap<Action.ActionParam,Object> params = action.getParams();

                // Handle any other actions in the case statement
                if (params != null)
                {
                    switch (name) {
                        case EDITION_LOADED:
                        case PAGE_CHANGED:
                        {
                            Object pageNumObj = params.get(Action.ActionParam.PAGE_NUM);

                            // PAGE_NUM must be a boxed Integer; any other type or a missing value
                            // skips reporting for this action.
                            if ((pageNumObj instanceof Integer) && mReaderFragment != null)
                            {
                                int pnum = (Integer) pageNumObj;

                                if (mReaderFragment != null && mReaderFragment.getPageGroups() != null) {

                                    // The SDK page number is mapped to a page-group index, whose
                                    // page number string is what gets reported.
                                    int pageIndex = mReaderFragment.getPageGroups().getIndexForPnum(pnum);

                                    String pageNumber = this.mReaderFragment.getPageNumberString(pageIndex);

                                    // Put the values in a JSON object
                                    JSONObject jsonParam = new JSONObject();
                                    jsonParam.put("editionguid", this.mCurrentEdition.getEditionGuid());
                                    if(!TextUtils.isEmpty(pageNumber)){

                                        // Create a JSONArray of Pagenumbers
                                        JSONArray jsonArr = new JSONArray();

                                        // A spread arrives as numbers joined by "&": "12 & 13"
                                        // becomes "12&13" and yields [12, 13], while "7" yields
                                        // [7]. A non-numeric part throws NumberFormatException
                                        // into the outer catch, so no event is sent.
                                        if (pageNumber.contains("&")){
                                            String groupPages = pageNumber.replace(" ","");
                                            String[] parts = groupPages.split("&");
                                            for (String s : parts) {
                                                jsonArr.put(Integer.parseInt(s));
                                            }
                                        } else {
                                            jsonArr.put(Integer.parseInt(pageNumber));
                                        }

                                        jsonParam.put("pagesViewed", jsonArr);
                                    }

                                    // This inner try keeps a failure in the logging or the access
                                    // check from skipping the pageChanged event below.
                                    try {

                                        Log.d("MyActivity", String.valueOf(UserMetering.hasMetering));
                                        Log.d("MyActivity", String.valueOf(MeteringSingleton.getInstance().getMapLength()));

                                        if(UserMetering.hasMetering && !UserMetering.meteringEnabled) {

                                            // Call only when metering is not enabled, if it is we're in and no checks are done.
                                            UserMetering.checkAccess(jsonParam, this);

                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // Trigger a Broadcast pageChanged
                                    ReaderPluginLauncher.sendEvent("pageChanged", true);
                                }
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs whatever happened above, so the SDK still handles every action, and its result is
        // returned.
        return super.handleAction(action);
    }

    @Override
    protected void onDestroy() {
        try {
            // Stays null unless the enabled branch completes, so closeReader carries null both
            // when metering is off and when building the map throws.
            HashMap<String, String> hashMapMetering = null;
            // Enabled metering resets the flag to false and records it as "meteringBool" in the
            // shared map before that map is sent.
            if (UserMetering.meteringEnabled) {

                try {
                    // Bool
                    UserMetering.setMyMeteringBoolean(false);

                    // MAP
                    MeteringSingleton.getInstance().put("meteringBool", String.valueOf(UserMetering.getMeteringBoolean()));
                    hashMapMetering = MeteringSingleton.getInstance().getMeteringHashMap();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            ReaderPluginLauncher.channel.invokeMethod("closeReader", hashMapMetering);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onDestroy();
    }
}
