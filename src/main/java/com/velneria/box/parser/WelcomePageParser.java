/*
 * Collects the welcome page image paths from the "welcomePagePath" array into WelcomePage objects
 * on the bean, when the bean's level is "A". A JSONException, such as one from a missing array, is
 * printed and leaves the bean's list unchanged.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.WelcomePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePageParser extends BaseParser<WelcomePage> {
    @Override
    public Bean<WelcomePage> doParser(String jsonString, Bean<WelcomePage> bean) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<WelcomePage> pages = new ArrayList<WelcomePage>();
            if ("A".equals(bean.getLevel())) {
                JSONArray welcomePagePath = jsonObject.getJSONArray("welcomePagePath");
                if (welcomePagePath != null) {
                    for (int i = 0; i < welcomePagePath.length(); i++) {
                        WelcomePage welcomePage = new WelcomePage();
                        // Each path becomes one WelcomePage, and the pages keep the order of the
                        // array.
                        welcomePage.setPath(welcomePagePath.getString(i));
                        pages.add(welcomePage);
                    }
                }
            }
            bean.setList(pages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
