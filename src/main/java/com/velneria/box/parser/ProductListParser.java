/*
 * Builds a Product list from dataList when the bean's level is "A", one Product per element that
 * has an image array; other levels get an empty list. optString turns missing text fields into
 * empty strings. So only a missing dataList or malformed JSON throws, and that skips setList.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析商品列表的parser
 */
public class ProductListParser extends BaseParser<Product> {

	@Override
	public Bean<Product> doParser(String jsonString, Bean<Product> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			List<Product> products = new ArrayList<Product>();
			if("A".equals(bean.getLevel())){
				JSONArray dataList = jsonObject.getJSONArray("dataList");
				for(int i = 0; i < dataList.length(); i++){
					JSONObject productJson = dataList.getJSONObject(i);
					// A product whose goodsImagelist is missing or null is skipped; an empty list
					// leaves the product's image empty.
					JSONArray goodsImagelist = productJson.optJSONArray("goodsImagelist");
					if(goodsImagelist !=null){
						JSONObject goodsImage = goodsImagelist.length() > 0 ? goodsImagelist.getJSONObject(0) : new JSONObject();
						// The arguments go in the order id, first image path, goodsIntroduce,
						// goodsSellPrice. With the empty fallback object, the path is an empty
						// string.
						Product product = new Product(productJson.optString("id"), 
																		   goodsImage.optString("path"),
																		   productJson.optString("goodsIntroduce"), 
																		   productJson.optString("goodsSellPrice"));
						products.add(product);
					}
				}
				
			}
			bean.setList(products);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
