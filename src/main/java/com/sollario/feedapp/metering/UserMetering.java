/*
 * Enforces a per-edition page limit using the shared MeteringSingleton map. Each viewed page is
 * stored under the edition GUID followed by the page number, with the GUID as its value.
 * checkAccess installs a listener that marks the limit as hit and kills the reader, then
 * deserializeJsonObject checks or records each page in the given JSON. setHashMap seeds the shared
 * map that these checks read directly. State lives in public static flags that the reader
 * activities read.
 */
package com.sollario.feedapp.metering;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.feedapp.PageEventListener;
import com.sollario.reader_sdk.ReaderManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMetering {

    public static boolean hasMetering = false;

    public static boolean meteringEnabled = false;

    /**
     * With the default 0, the first new page of an edition that has no stored pages already equals
     * the limit and stops the reader once a listener is set.
     */
    public static int maxPageCount = 0;

    private static final String TAG = "MyActivity";

    private static PageEventListener mPageEventListener;

    /**
     * Set true when the limit is hit and mirrored into the map as "meteringBool"; the reader
     * activities reset it to false on destroy.
     */
    private static boolean meteringBoolean = false;

    public static boolean getMeteringBoolean(){

        return meteringBoolean;

    }

    public static void setMyMeteringBoolean(boolean myMeteringBoolean) {

        UserMetering.meteringBoolean = myMeteringBoolean;

    }

    // Needs to be called before `deserializeJsonObject()`
    public static void setOnEventListener(PageEventListener pageEventListener) {

        UserMetering.mPageEventListener = pageEventListener;

    }

    public static void checkAccess(JSONObject jsonParams, AppCompatActivity activity) {

        // The listener is replaced on each call and captures the activity it will close.
        setOnEventListener(new PageEventListener() {
            @Override
            public void onEvent() {

                setMyMeteringBoolean(true);
                MeteringSingleton.getInstance().put("meteringBool", String.valueOf(meteringBoolean));

                ReaderManager.getInstance().killReader(activity);

            }
        });

        deserializeJsonObject(jsonParams);

    }

    /**
     * Parses "{key:value, key:value}". The first and last characters are dropped, pairs split on
     * "," and each pair on ":". Example: "{a:b, c:d}" gives {a=b, c=d}, and "{}" an empty map. A
     * non-empty pair without ":" throws.
     */
    public static HashMap<String, String> convertMapString (String mapWithColon) {

        String[] keyValuePairs = mapWithColon.
                substring(1, mapWithColon.length() - 1).
                split(",");

        HashMap<String, String> map = new HashMap<>();

        for (String pair : keyValuePairs) {

            // Skipping blank pieces is what lets "{}" yield an empty map.
            if (pair.trim().isEmpty()) continue;
            String[] entry = pair.split(":");
            // Only the first two pieces are used, so "a:b:c" maps a to b.
            map.put(entry[0].trim(), entry[1].trim());

        }

        return map;

    }

    public static HashMap<String, String> setHashMap(String hashMapSer) {

        // Converts Serialized hashMap to HashMap<String,String>
        HashMap<String, String> map;

        // Either way the result replaces the shared map, dropping earlier entries; null or empty
        // input gives a new empty map.
        if(hashMapSer != null && !hashMapSer.isEmpty()){

            Log.d(TAG, "existing Map");
            map = convertMapString(hashMapSer);
            MeteringSingleton.getInstance().setMeteringMap(map);

        } else {

            Log.d(TAG, "NEW Map");
            map = new HashMap<>();
            MeteringSingleton.getInstance().setMeteringMap(map);

        }

        return map;

    }


    public static void deserializeJsonObject(JSONObject jsonObject) {

        Log.d(TAG, MeteringSingleton.getInstance().getMeteringHashMap().toString());

        try {

            JSONObject oneStopJsonParams = new JSONObject(jsonObject.toString());

            JSONArray pagesViewedArr;

            String editionguid = oneStopJsonParams.get("editionguid").toString();

            // A missing "pagesViewed" key throws JSONException here, which is only logged, so
            // nothing is recorded; an empty array throws the same way at index 0 below.
            pagesViewedArr = oneStopJsonParams.getJSONArray("pagesViewed");

            MeteringSingleton.getInstance().put("meteringBool", String.valueOf(meteringBoolean));

            // Try to insert these values into the metering map
            if(pagesViewedArr.length() > 1) {

                for (int i = 0; i < pagesViewedArr.length(); i++) {

                    // With GUID "abc" and page 12 the key is "abc12" and the value "abc", so each
                    // page counts once per edition.
                    String key = editionguid+pagesViewedArr.getString(i);
                    String value = editionguid;
                    int pageNum = pagesViewedArr.getInt(i);

                    canAddItemToHashMap(key, value, pageNum);

                }

            } else {

                String key = editionguid+pagesViewedArr.getString(0);
                String value = editionguid;
                int pageNum = pagesViewedArr.getInt(0);

                canAddItemToHashMap(key, value, pageNum);
            }

        } catch (JSONException jsonexception) {

            Log.d(TAG, jsonexception.toString());

        }

    }

    public static void canAddItemToHashMap(String key, String value, int pageNum) {

        // Check if the page is already in the metering map
        if (MeteringSingleton.getInstance().getMeteringHashMap().containsKey(key)) {

            io.flutter.Log.d(TAG, "ALLOW");

        } else {

            // Stop the reader once this edition has reached the page limit, otherwise record the page

            if(mPageEventListener != null && (countEditionEntries(value) == maxPageCount))  {

                // This branch needs a listener and an edition count exactly equal to maxPageCount.
                // With a limit of 3 and three stored pages, a fourth new page is saved as
                // "lastPage" and the listener stops the reader.
                Log.d(TAG, String.valueOf(pageNum));



                // User has reached page limit
                MeteringSingleton.getInstance().put("lastPage", String.valueOf(pageNum));


                mPageEventListener.onEvent();

                io.flutter.Log.d(TAG, "EXIT");

            } else {

                // Valid number of page views and can add to the map
                MeteringSingleton.getInstance().put(key, value);

            }

        }

    }

    public static int countEditionEntries(String editionguid) {

        // Count number of entries for specific edition guid
        int count = 0;

        for (Map.Entry<String, String> entry : MeteringSingleton.getInstance().getMeteringHashMap().entrySet()) {

            // Counts any value that contains the GUID as a substring, not only equal values.
            if (entry.getValue().contains(editionguid)) {

                count++;

            }

        }

        return count;

    }

}
