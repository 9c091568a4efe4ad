/*
 * Holds one process-wide String map for metering. The map field is static, so every caller shares
 * it whatever instance they use, and it stays null until setMeteringMap supplies one.
 */
package com.sollario.feedapp.metering;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MeteringSingleton {

    private static HashMap<String, String> map;

    private static MeteringSingleton INSTANCE = null;


    // private constructor to avoid client applications to use constructor
    private MeteringSingleton(){}

    public static synchronized MeteringSingleton getInstance(){
        if(INSTANCE == null){
            INSTANCE = new MeteringSingleton();
        }
        return INSTANCE;
    }

    public void put(String key, String object) {

        map.put(key, object);

    }

    public String getHashMapString() {

        // Wraps the map twice in lists, so {a=b} prints as "[[{a=b}]]".
        return String.valueOf(Collections.singletonList(Arrays.asList(map)));

    }

    public HashMap<String, String> getMeteringHashMap() {

        return map;

    }

    /**
     * Replaces the shared map rather than merging, and returns the same reference it was given.
     */
    public  HashMap<String, String> setMeteringMap(HashMap<String, String> newMap) {

         map = newMap;
         return newMap;
    }

    public int getMapLength() {

        return map.size();
    }

}
