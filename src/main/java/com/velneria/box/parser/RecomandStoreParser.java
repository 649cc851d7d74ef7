/*
 * Turns a JSON response into a list of RecommandStore entries, sets that list on the given Bean
 * and returns the bean. Items are read only when the bean's level is already "A"; at any other
 * level an empty list is set. Each element of "dataList" yields one entry holding a remark, the
 * ids of the nested businesser and businesser group, and an image path. A JSONException at any
 * step is printed and skips setList, so the bean keeps whatever list it held before.
 */
package com.velneria.box.parser;

import android.text.TextUtils;

import com.velneria.box.model.Bean;
import com.velneria.box.model.RecommandStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomandStoreParser extends BaseParser<RecommandStore> {
    @Override
    public Bean<RecommandStore> doParser(String jsonString, Bean<RecommandStore> bean) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<RecommandStore> storeList = new ArrayList<RecommandStore>();
            // The level comes from the bean, not from jsonString, so it must be set before this
            // method is called.
            if ("A".equals(bean.getLevel())) {
                if (jsonObject.has("dataList")) {
                    JSONArray dataList = jsonObject.getJSONArray("dataList");
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject data = dataList.getJSONObject(i);
                        RecommandStore recommandStore = new RecommandStore();
                        if (data.has("recommendRemark")) {
                            recommandStore.setRecommendRemark(data.getString("recommendRemark"));
                        }
                        // optString yields "" for a missing key and "null" for a JSON null; both
                        // are skipped here and leave the id unset.
                        String recommendBusinesser = data.optString("recommendBusinesser");
                        if (!TextUtils.isEmpty(recommendBusinesser) && !"null".equals(recommendBusinesser)) {
                            // The field holds an object, which is read here by parsing its string
                            // form again; only its "id" is kept.
                            JSONObject Businesser = new JSONObject(recommendBusinesser);
                            recommandStore.setBusinesserId(Businesser.optString("id"));
                        }
                        String recommendBusinesserGroup = data.optString("recommendBusinesserGroup");
                        if (!TextUtils.isEmpty(recommendBusinesserGroup) && !"null".equals(recommendBusinesserGroup)) {
                            JSONObject BusinesserGroup = new JSONObject(recommendBusinesserGroup);
                            recommandStore.setBusinesserGroupId(BusinesserGroup.optString("id"));
                        }
                        // getJSONObject throws if recommendImage is not an object, and that ends
                        // parsing of the whole list.
                        if (data.has("recommendImage")) {
                            JSONObject recommendImage = data.getJSONObject("recommendImage");
                            if (recommendImage.has("path")) {
                                recommandStore.setPath(recommendImage.getString("path"));
                            }
                        }
                        // Every element is added, even when none of its fields were present.
                        storeList.add(recommandStore);
                    }
                }
            }
            bean.setList(storeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
