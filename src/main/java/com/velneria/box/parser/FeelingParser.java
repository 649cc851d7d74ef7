/*
 * Turns a reply's dataList into Feeling posts, each with its time, text, id, author and a
 * two-level tree of replies. The top level holds FeelingEvaluation entries, and each of these can
 * hold ReplyChild answers that may name the member being replied to. Only an "A" level header
 * produces entries, and after the loop it also copies isFriends onto the bean. A JSONException
 * anywhere stops the parse before setList.
 */
package com.velneria.box.parser;

import android.text.TextUtils;
import android.util.Log;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Feeling;
import com.velneria.box.model.FeelingEvaluation;
import com.velneria.box.model.ReplyChild;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：心情数据解析
 * 
 */
public class FeelingParser extends BaseParser<Feeling> {

	@Override
	public Bean<Feeling> doParser(String jsonString, Bean<Feeling> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Feeling> feelingList = new ArrayList<Feeling>();
			if ("A".equals(bean.getLevel())) {
				JSONArray jsonDataList = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < jsonDataList.length(); i++) {
					JSONObject jsonData = jsonDataList.getJSONObject(i);
					Feeling feeling = new Feeling();
					// optString returns an empty string, not null, for a missing key and "null" for
					// a JSON null. A feeling with either gets an empty reply list.
					String feelingReplyList = jsonData.optString("feelingReplyList");
					if (feelingReplyList != null) {
						JSONArray jsonArray = TextUtils.isEmpty(feelingReplyList) || "null".equals(feelingReplyList)
								? new JSONArray() : new JSONArray(feelingReplyList);
						List<FeelingEvaluation> evaluationList = new ArrayList<FeelingEvaluation>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject evaluationData = jsonArray.getJSONObject(j);
							FeelingEvaluation feelingEvaluation = new FeelingEvaluation();
							feelingEvaluation.setId(evaluationData.optString("id"));
							feelingEvaluation.setContent(evaluationData.optString("replyContent"));
							// Each reply must carry a fromMember object and a
							// feelingReplyChildList array. Without either, getJSONObject or
							// getJSONArray throws and the whole feeling list is lost.
							JSONObject fromMember = evaluationData.getJSONObject("fromMember");
							feelingEvaluation.setMemberId(fromMember.optString("id"));
							feelingEvaluation.setName(fromMember.optString("name"));
							
							JSONArray childArray = evaluationData.getJSONArray("feelingReplyChildList");
							// replyChilds is set only when children exist, so a reply with an
							// empty child array keeps whatever default FeelingEvaluation gives it.
							if (childArray.length() > 0) {
								List<ReplyChild> replyChildList = new ArrayList<ReplyChild>();
								for (int k = 0; k < childArray.length(); k++) {
									ReplyChild replyChild = new ReplyChild();
									JSONObject feelingReplyChild = childArray.getJSONObject(k);
									replyChild.setReplyContent(feelingReplyChild.optString("replyChildContent"));
									// Child replies also need their own fromMember object, while
									// toMember is optional.
									JSONObject childFromMember = feelingReplyChild.getJSONObject("fromMember");
									replyChild.setName(childFromMember.optString("name"));
									replyChild.setMemberId(childFromMember.optString("id"));
									// 被回复人的名字和id
									String toMemberStr = feelingReplyChild.optString("toMember");
									// Logs each toMember value at info level under the
									// FeelingParser tag.
									Log.i("FeelingParser", "toMemberStr = " + toMemberStr);
									// A JSON null toMember comes out of optString as "null" and a
									// missing one as "". Only a real object fills the second name
									// and reply id.
									if (!TextUtils.isEmpty(toMemberStr) && !"null".equals(toMemberStr)) {
										JSONObject toMember = new JSONObject(toMemberStr);
										replyChild.setToName(toMember.optString("name"));
										replyChild.setToMemberId(toMember.optString("id"));
									}
									replyChildList.add(replyChild);
								}
								feelingEvaluation.setReplyChilds(replyChildList);
							}
							evaluationList.add(feelingEvaluation);
						}
						feeling.setFeelingEvaluations(evaluationList);
					}
					// Plain fields are read with optString, so a missing key yields an empty
					// string instead of failing.
					feeling.setFeelingTime(jsonData.optString("showFeelingCreateTime"));
					feeling.setFeelingContent(jsonData.optString("feelingContent"));
					feeling.setId(jsonData.optString("id"));
					
					String memberStr = jsonData.optString("member");
					// As with the reply list, a missing or null member is skipped.
					if (!TextUtils.isEmpty(memberStr) && !"null".equals(memberStr)) {
						JSONObject member = new JSONObject(memberStr);
						feeling.setMemberId(member.optString("id"));
						feeling.setMemberName(member.optString("name"));
						feeling.setMemberPhoto(member.optString("photo"));
					}
					
					feelingList.add(feeling);
				}
				// Set only under level "A", once per reply, after every feeling has been read.
				bean.setIsFriend(jsonObject.optString("isFriends"));
			}
			bean.setList(feelingList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}
}
