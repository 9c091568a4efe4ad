/*
 * Extends the SDK's popup reader container so that each loaded edition or page change becomes a
 * JSON record of the edition GUID and its viewed page numbers. That record goes through the static
 * UserMetering page-limit check when metering applies, and Flutter is then sent a pageChanged
 * event. On destroy it tells Flutter over the shared channel that the reader closed. It passes the
 * MeteringSingleton map when metering is enabled. Both overrides catch their exceptions and still
 * call the superclass.
 */
package com.sollario.feedapp.activities;

import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;
import com.sollario.reader_sdk.component.action.Action;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reader container that reports page changes
 * to the Flutter application using MethodChannel
 */

public class FlutterPopupsReaderContainerActivity extends PSPopupContainerActivity {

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

                                    // The SDK page number is mapped to a page-group index, and
                                    // that index's page number string is what gets reported.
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
                                        // [7]. A non-numeric part throws NumberFormatException,
                                        // which the outer catch logs, so no event is sent.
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

                                    Log.d("MyActivity", String.valueOf(UserMetering.hasMetering));
                                    Log.d("MyActivity", String.valueOf(MeteringSingleton.getInstance().getMapLength()));

                                    // The access check runs only when this user has metering and
                                    // it is not already enabled; the check may record the page or
                                    // close the reader.
                                    if(UserMetering.hasMetering && !UserMetering.meteringEnabled) {

                                        UserMetering.checkAccess(jsonParam, this);

                                    }

                                    // Any exception above, including one from checkAccess, reaches
                                    // the outer catch and skips this event.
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
            // Enabled metering resets the flag to false and stores it as "meteringBool" before the
            // whole shared map goes to Flutter with closeReader; otherwise closeReader carries
            // null.
            if (UserMetering.meteringEnabled) {
                // Bool
                UserMetering.setMyMeteringBoolean(false);

                // MAP
                MeteringSingleton.getInstance().put("meteringBool", String.valueOf(UserMetering.getMeteringBoolean()));
                ReaderPluginLauncher.channel.invokeMethod("closeReader", MeteringSingleton.getInstance().getMeteringHashMap());
            } else {
                ReaderPluginLauncher.channel.invokeMethod("closeReader", null);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onDestroy();
    }



}
