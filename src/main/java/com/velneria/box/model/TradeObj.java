package com.velneria.box.model;

import java.io.Serializable;
import java.util.List;

/**
 * 本地保存的行业大类
 */
public class TradeObj implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Trade> trades;

	public List<Trade> getTrades() {
		return trades;
	}

	public void setTrades(List<Trade> trades) {
		this.trades = trades;
	}

}
