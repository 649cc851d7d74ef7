/*
 * Parses the top-level trade categories in "dataList" into Trade objects that hold an id, a logo
 * path and a name, and sets them on the bean when its level is "A". Any missing key throws a
 * JSONException, which is printed and leaves the bean's list unchanged.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Trade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeParentParser extends BaseParser<Trade> {

    @Override
    public Bean<Trade> doParser(String jsonString, Bean<Trade> bean) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<Trade> tradeList = new ArrayList<Trade>();
            if ("A".equals(bean.getLevel())) {
                JSONArray dataList = jsonObject.getJSONArray("dataList");
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject tradeStr = dataList.getJSONObject(i);
                    Trade trade = new Trade();
                    // Num records the element's position in dataList, starting at 0, so the
                    // original order can be recovered.
                    trade.setNum(i);
                    trade.setId(tradeStr.getString("id"));
                    trade.setPath(tradeStr.getJSONObject("tradeParentLogo").getString("path"));
                    trade.setTradeName(tradeStr.getString("tradeParentName"));
                    tradeList.add(trade);
                }
            }
            bean.setList(tradeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
