/* Part of the replacement backend server (see StubServer): trades, stores and their goods. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

class StoreApi {

	static void register(StubServer s) {
		s.on("findJSONTradeParentListForPhone", req -> {
			JSONArray trades = s.db.getJSONArray("trades");
			JSONArray list = new JSONArray();
			for (int i = 0; i < trades.length(); i++) {
				JSONObject trade = trades.getJSONObject(i);
				list.put(new JSONObject().put("id", trade.getString("id"))
						.put("tradeParentName", trade.getString("name"))
						.put("tradeParentLogo", new JSONObject().put("path", trade.getString("logo"))));
			}
			return StubServer.answer("A", null).put("dataList", list);
		});
	}
}
