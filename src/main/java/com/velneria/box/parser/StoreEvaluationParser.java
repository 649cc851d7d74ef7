/*
 * Builds a list of Evaluation objects from the "dataList" of a JSON response and sets it on the
 * given Bean. Parsing happens only when the bean's level is "A"; any other level leaves an empty
 * list. Each element supplies its id, the member's name and photo path, the first review image,
 * the content, a friend flag, a display time and a level, and each is copied only when its key is
 * present. A JSONException anywhere is printed and skips setList, so the bean's earlier list stays
 * in place.
 */
package com.velneria.box.parser;

import android.text.TextUtils;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Evaluation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreEvaluationParser extends BaseParser<Evaluation> {

    @Override
    public Bean<Evaluation> doParser(String jsonString, Bean<Evaluation> bean) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<Evaluation> evaluations = new ArrayList<Evaluation>();
            if ("A".equals(bean.getLevel())) {
                // A missing "dataList" gives "" and a JSON null "null"; both leave the list empty.
                String dataStr=jsonObject.optString("dataList");
                if(!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)){
                    // dataStr is parsed again, so a value that is not a JSON array throws and the
                    // whole list is abandoned.
                    JSONArray dataList = new JSONArray(dataStr);
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject data = dataList.getJSONObject(i);
                        Evaluation evaluation = new Evaluation();
                        if (data.has("id")) {
                            evaluation.setId(data.getString("id"));
                        }
                        if (data.has("member")) {
                            JSONObject member = data.getJSONObject("member");
                            if (member.has("name")) {
                                evaluation.setName(member.getString("name"));
                            }
                            if (member.has("myPhoto")) {
                                JSONObject myPhoto = member.getJSONObject("myPhoto");
                                if (myPhoto.has("path")) {
                                    evaluation.setPhotoPath(myPhoto.getString("path"));
                                }
                            }
                        }
                        if (data.has("evlImageList")) {
                            JSONArray evlImageList = data.getJSONArray("evlImageList");
                            // Only the first image is kept; for an empty array the picture stays
                            // unset.
                            if (evlImageList.length() > 0) {
                                JSONObject evlImage = evlImageList.getJSONObject(0);
                                if (evlImage.has("path")) {
                                    evaluation.setEvalPicture(evlImage.getString("path"));
                                }
                            }
                        }
                        if (data.has("evlContent")) {
                            evaluation.setContent(data.getString("evlContent"));
                        }
                        if (data.has("isFrinends")) {
                            // The key is read exactly as spelled, "isFrinends"; a different
                            // spelling here would stop the flag from being read.
                            evaluation.setIsFriend(data.getString("isFrinends"));
                        }
                        if (data.has("showEvlCreateTime")) {
                            evaluation.setTime(data.getString("showEvlCreateTime"));
                        }
                        if (data.has("evlLevel")) {
                            evaluation.setEvlLevel(data.getString("evlLevel"));
                        }

                        // An element that has none of the keys still adds an Evaluation with every
                        // field unset.
                        evaluations.add(evaluation);
                    }
                }

            }
            bean.setList(evaluations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
