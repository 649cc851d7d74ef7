/*
 * Parses a list of stores from a JSON response whose own "level" field is "A" and returns the bean
 * with that list set. Each store record supplies an id, a logo path, a name, coupon and activity
 * fields, a star value, an address, a distance and a hot flag. The scope passed to the constructor
 * controls filtering: when it is null, only stores within a distance of 2000 are kept. For any
 * other level, or after a JSONException, the response goes to the base class's doParser instead.
 */
package com.velneria.box.parser;

import android.text.TextUtils;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListParser extends BaseParser<Store> {
    /**
     * Null turns on filtering by distance; any non-null value keeps every store.
     */
    private String scope;

    public StoreListParser(String scope) {
        this.scope = scope;
    }

    @Override
    public Bean<Store> doParser(String jsonString, Bean<Store> bean) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Here the level is read from the JSON itself, not from the bean as in the other
            // parsers.
            if ("A".equals(jsonObject.optString("level"))) {
                ArrayList<Store> storeList = new ArrayList<Store>();
                String dataList = jsonObject.optString("dataList");
                if (!"null".equals(dataList) && !TextUtils.isEmpty(dataList)) {
                    JSONArray jsonDataList = new JSONArray(dataList);
                    for (int i = 0; i < jsonDataList.length(); i++) {
                        Store store = new Store();
                        JSONObject jsonData = jsonDataList.getJSONObject(i);
                        store.setStoreId(jsonData.optString("id"));
                        store.setStoreLogo(jsonData.optJSONObject("logo").optString("path"));
                        store.setStoreName(jsonData.optString("name"));
                        store.setHasCoupon(jsonData.optString("haveCoupons"));
                        store.setStoreActivity(jsonData.optString("businesserActivityContent"));
                        store.setFinishTime(jsonData.optString("showEndActivityTime"));
                        // Keeps only the fifth character (index 4) of creditLevel, as a
                        // one-character string; a shorter value throws
                        // StringIndexOutOfBoundsException, which the catch does not handle.
                        store.setStarNum(String.valueOf(jsonData.optString("creditLevel").charAt(4)));
                        store.setAddress(jsonData.optString("address"));
                        String distance = jsonData.optString("distance");
                        // With scope null, distance must parse as an int and stores beyond 2000 are
                        // dropped. A non-numeric value throws NumberFormatException, which the
                        // catch does not handle.
                        if(scope!=null||Integer.parseInt(distance)<=2000) {
                            store.setDistance(distance);
                            
                            store.setIsSale(jsonData.optString("isHotBusinesser"));
                            storeList.add(store);
                        }

                    }
                }
                bean.setList(storeList);
                // Returning here skips the base-class fallback below.
                return bean;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bean = super.doParser(jsonString, bean);

        return bean;
    }
}
