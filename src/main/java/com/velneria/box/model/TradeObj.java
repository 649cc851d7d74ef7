/*
 * Wraps the Trade list in one object, so the whole list can be handled as a single value.
 */
package com.velneria.box.model;

import java.util.List;

/**
 * 本地保存的行业大类
 */
public class TradeObj {
	private List<Trade> trades;

	public List<Trade> getTrades() {
		return trades;
	}

	public void setTrades(List<Trade> trades) {
		this.trades = trades;
	}

}
