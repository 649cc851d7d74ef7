/*
 * Reads the child trades found under "tradeParents"."tradeList" into a list of Trade id and name
 * pairs on the bean, but only when the bean's level is "A". A JSONException is printed and skips
 * setList.
 */
package com.velneria.box.parser;

import android.text.TextUtils;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Trade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeChildParser extends BaseParser<Trade> {
    @Override
    public Bean<Trade> doParser(String jsonString, Bean<Trade> bean) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<Trade> tradeList = new ArrayList<Trade>();
            if ("A".equals(bean.getLevel())) {
                // getJSONObject throws if "tradeParents" is absent, so a level "A" response must
                // contain it; a missing or null "tradeList" gives an empty list.
                String tradeListJson = jsonObject.getJSONObject("tradeParents").optString("tradeList");
                if (!TextUtils.isEmpty(tradeListJson) && !"null".equals(tradeListJson)) {
                    JSONArray dataList = new JSONArray(tradeListJson);
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject tradeStr = dataList.getJSONObject(i);
                        Trade trade = new Trade();
                        // Both id and tradeName are required, and one element missing either
                        // discards the whole list.
                        trade.setId(tradeStr.getString("id"));
                        trade.setTradeName(tradeStr.getString("tradeName"));
                        tradeList.add(trade);
                    }
                }

            }
            bean.setList(tradeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
