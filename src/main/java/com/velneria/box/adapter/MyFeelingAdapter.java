/*
 * Renders posts with the author's name, photo and time and the decoded content, followed by that
 * post's comments and the replies under each comment, rebuilt on every bind. Taps are forwarded to
 * three callbacks registered through deleteFeeling, reviewFeeling and answerReview: delete the
 * post, comment on the post, or answer a comment or a reply. Those callbacks must be registered
 * before rows can be tapped. Photos load through the Universal Image Loader singleton, which the
 * constructor initializes.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Feeling;
import com.velneria.box.model.FeelingEvaluation;
import com.velneria.box.model.ReplyChild;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;
import com.telratix.android.common.util.TimeFormatUtil;

import java.util.List;

public class MyFeelingAdapter extends AbsAdapter<Feeling> {

	private DisplayImageOptions menu_options;
	private  ImageLoader imageLoader;

	public MyFeelingAdapter(Activity context, int layoutId) {
		super(context, layoutId);
		ImageLoaderConfiguration loaderConfiguration=ImageLoaderConfiguration.createDefault(context);
		// The shared singleton is initialized with the default configuration here, before
		// displayImage uses it.
		ImageLoader.getInstance().init(loaderConfiguration);
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and the view is cleared before each load.
		// RGB_565 uses 2 bytes per pixel instead of 4. default_icon is shown while loading, on
		// failure and for an empty URI.
		menu_options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon).build();
	}

	@Override
	public ViewHolder<Feeling> getHolder() {
		return new MoodViewHolder();
	}
	/**
	 * Each callback stays null until its setter is called.
	 */
	private DeleteFeel deleteFeel;
	public void deleteFeeling(DeleteFeel deleteFeel){
		this.deleteFeel = deleteFeel;
	}
	private ReviewFeel reviewFeel;
	public void reviewFeeling(ReviewFeel reviewFeel){
		this.reviewFeel = reviewFeel;
	}
	
	private AnswerReview answerReview;
	public void answerReview(AnswerReview answerReview){
		this.answerReview = answerReview;
	}
	class MoodViewHolder implements ViewHolder<Feeling> {
		private TextView feelingName,feelingTime,feelingContent,addFeelingReview;
		private ImageView feelingClear;
		private CircleImageView feelingPhoto;
		private LinearLayout reviewLayout;
		@Override
		public void initViews(View v, int position) {
			feelingName  = (TextView) v.findViewById(R.id.feelingName);
			feelingTime =  (TextView) v.findViewById(R.id.feelingTime);
			feelingContent = (TextView) v.findViewById(R.id.feelingContent);
			addFeelingReview = (TextView) v.findViewById(R.id.addFeelingReview);
			feelingClear = (ImageView) v.findViewById(R.id.feelingClear);
			feelingPhoto = (CircleImageView) v.findViewById(R.id.feelingPhoto);
			reviewLayout = (LinearLayout) v.findViewById(R.id.reviewLayout);
		}

		@Override
		public void updateDatas(final Feeling t, int position) {
			// The post time string is turned into a number through getTime and Long.parseLong,
			// then shown as relative time.
			feelingTime.setText(TimeFormatUtil.getQuLiangTime(Long.parseLong(TimeFormatUtil.getTime(t.getFeelingTime(), "yyyy-MM-dd HH:mm:s"))));
			feelingName.setText(t.getMemberName());
			feelingContent.setText(MatchFormat.unicode2string(t.getFeelingContent()));
			
			imageLoader.displayImage(API.server+t.getMemberPhoto(), feelingPhoto, menu_options);
			// Clearing the layout keeps a recycled row from keeping the comments of the post it
			// showed before.
			reviewLayout.removeAllViews();
			final List<FeelingEvaluation> evaluations = t.getFeelingEvaluations();
			// getFeelingEvaluations must not return null. An empty list leaves the comment area
			// empty.
			if(evaluations.size()>0){
				for(int i=0;i<evaluations.size();i++){
					View view = context.getLayoutInflater().inflate(R.layout.feeling_review_item, null);
					TextView textView = (TextView) view.findViewById(R.id.reviewItem);
					final FeelingEvaluation evaluation = evaluations.get(i);
					final String name=evaluation.getName();
					String content = evaluation.getContent();
					// The name and the decoded content go straight into the HTML string, each in
					// its own font colour.
					textView.setText(Html.fromHtml("<font color='#66CDAA'>"+name+"</font>"
							+":<font color='#666666'>"+MatchFormat.unicode2string(content)+"</font>"));
					// Nested replies are shown as "name 回复 toName: content", with the content
					// decoded by unicode2string.
					final List<ReplyChild> replyChilds = evaluation.getReplyChilds();
					LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.replyList);
					linearLayout.removeAllViews();
					// A comment with null replies gets an empty reply list.
					if(replyChilds!=null){
						for(int j=0;j<replyChilds.size();j++){
							final TextView textView2 = new TextView(context);
							textView2.setBackgroundResource(R.drawable.public_background);
							final ReplyChild replyChild = replyChilds.get(j);
							textView2.setText(Html.fromHtml("<font color='#66CDAA'>"+replyChild.getName()+"</font>"
									+"<font color='#666666'>回复</font>"+
									"<font color='#66CDAA'>"+replyChild.getToName()+"</font>:"
									+"<font color='#666666'>"+MatchFormat.unicode2string(replyChild.getReplyContent())+"</font>"));
							textView2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Answering a reply uses the parent comment's id together with
									// the replier's name and member id.
									answerReview.response(evaluation.getId(),replyChild.getName(),replyChild.getMemberId());
								}
							});
							linearLayout.addView(textView2);
						}
					}
					textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping a comment answers that comment's author with the same
							// callback.
							answerReview.response(evaluation.getId(),name,evaluation.getMemberId());
						}
					});
					reviewLayout.addView(view);
				}
			}else{
				reviewLayout.removeAllViews();
			}
			feelingClear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the post id to the delete callback.
					deleteFeel.response(t.getId());
				}
			});
			addFeelingReview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the post id and the author's name so the screen can address the new
					// comment.
					reviewFeel.response(t.getId(),t.getMemberName());
				}
			});
		}

		@Override
		public void doOthers(Feeling t, int position) {
		}
	}

	/**
	 * The screen implements these three interfaces to receive the row actions.
	 */
	public interface DeleteFeel{
		public void response(String id);
	}
	
	public interface ReviewFeel{
		public void response(String id,String name);
	}
	
	public interface AnswerReview{
		public void response(String id,String name,String memberId);
	}
}
