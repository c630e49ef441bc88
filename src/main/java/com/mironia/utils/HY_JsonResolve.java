/*
 * JSON helper: getKeyString copies an object's keys into an array in the order JSONObject.keys()
 * gives them, and an empty object gives an empty array.
 */
package com.mironia.utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HY_JsonResolve {

    /**
     * 取出 json 对象的全部键
     */
    public static String[] getKeyString(JSONObject json) {
        List<String> keys = new ArrayList<String>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys.toArray(new String[keys.size()]);
    }
}
