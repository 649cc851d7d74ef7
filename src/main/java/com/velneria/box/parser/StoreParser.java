/*
 * Builds a single Store from a detail response and sets it as the bean's entry. When the bean's
 * level is "A", it reads the shop details from "businessers", the activity text and times from
 * "activity", and a goods list from the "goodImagePath" strings. At any other level an empty Store
 * is still set as the entry, and a null jsonString returns the bean untouched. A JSONException
 * skips setEntry, so the bean keeps its previous entry.
 */
package com.velneria.box.parser;

import android.text.TextUtils;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.model.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParser extends BaseParser<Store> {
    @Override
    public Bean<Store> doParser(String jsonString, Bean<Store> bean) {
        Store store = new Store();
        try {
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                if ("A".equals(bean.getLevel())) {

                    JSONObject jsonStore = jsonObject.optJSONObject("businessers");
                    if (jsonStore != null) {
                        store.setIsAttention(jsonStore.optString("isAttention"));
                        store.setStoreLogo(jsonStore.optJSONObject("logo").optString("path"));
                        store.setStoreName(jsonStore.optString("name"));
                        // The star value is the fifth character of creditLevel; a value shorter
                        // than five characters throws StringIndexOutOfBoundsException, which is
                        // not caught here.
                        store.setStarNum(String.valueOf(jsonStore.optString("creditLevel").charAt(4)));
                        store.setTelephone(jsonStore.optString("phone"));
                        store.setAddress(jsonStore.optString("address"));
                        store.setLongitude(jsonStore.optString("personAddressX"));
                        store.setLatitude(jsonStore.optString("personAddressY"));
                    }

                    String activity = jsonObject.optString("activity");
                    if (!TextUtils.isEmpty(activity) && !"null".equals(activity)) {
                        JSONObject activityJson = new JSONObject(activity);
                        store.setStoreActivity(activityJson.optString("businesserActivityContent"));
                        store.setFinishTime(activityJson.optString("showEndActivityTime"));
                        store.setStartTime(activityJson.optString("showCreateActivityTime"));
                    }
                    // getJSONArray throws when the key is missing, which skips setEntry and drops
                    // the store data already read above.
                    JSONArray goodImagePath = jsonObject.getJSONArray("goodImagePath");
                    List<Goods> list = new ArrayList<Goods>();
                    if (goodImagePath.length() > 0) {
                        for (int i = 0; i < goodImagePath.length(); i++) {
                            String goodsStr = goodImagePath.getString(i);
                            Goods goods = new Goods();
                            // Each string is split on "&" into path, id and sale flag:
                            // "a.png&12&1" gives path a.png, id 12 and isSale 1. A string with
                            // fewer than three parts throws ArrayIndexOutOfBoundsException.
                            goods.setGoodsId(goodsStr.split("&")[1]);
                            goods.setGoodsLogoPath(goodsStr.split("&")[0]);
                            goods.setIsSale(goodsStr.split("&")[2]);
                            list.add(goods);
                        }
                    }
                    store.setList(list);
                }
                bean.setEntry(store);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
