/*
 * Renders a list of Feeling items. Each row shows the poster's name, a relative time, the decoded
 * content and an avatar, followed by a nested block of evaluations and their reply threads that is
 * built each time the row is bound. MoodViewHolder's initViews looks up the row's views and
 * updateDatas fills them, so initViews must have run on a holder before updateDatas uses its
 * fields. Taps are not handled here. The review button calls the ReviewFeel callback, and taps on
 * an evaluation or a reply call the AnswerReview callback. Both callbacks are registered through
 * the two setter methods and are read only when a tap happens.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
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

public class FriendFeelingAdapter extends AbsAdapter<Feeling> {
    private ImageLoader mImageLoader;
    private DisplayImageOptions menu_options;
    
    private ReviewFeel reviewFeel;
    
    private AnswerReview answerReview;
    

    public FriendFeelingAdapter(Activity context, int layout) {
        super(context, layout);
        // Initializes the ImageLoader singleton with a default configuration built from the
        // activity, then keeps that singleton for loading avatars in every row.
        ImageLoaderConfiguration imageconfig = ImageLoaderConfiguration.createDefault(context);  
        ImageLoader.getInstance().init(imageconfig);
        mImageLoader=ImageLoader.getInstance();
        // Avatars are cached in memory and on disk, decoded as RGB_565 and scaled exactly to the
        // view. default_icon is shown while loading, on failure and for an empty URI, and
        // resetViewBeforeLoading clears the picture a reused view still holds.
        menu_options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)//设置图片的显示比例
        .showImageForEmptyUri(R.drawable.default_icon)
        .showImageOnFail(R.drawable.default_icon)
        .showImageOnLoading(R.drawable.default_icon)
        .build(); 
    }

    @Override
    public ViewHolder<Feeling> getHolder() {
        return new MoodViewHolder();
    }

    class MoodViewHolder implements ViewHolder<Feeling> {
        private TextView feelingName;
        private TextView feelingTime;
        private TextView feelingContent;
        private TextView addFeelingReview;
        private CircleImageView feelingPhoto;
        private LinearLayout reviewLayout;

        @Override
        public void initViews(View v, int position) {
            feelingName = (TextView) v.findViewById(R.id.feelingName);
            feelingTime = (TextView) v.findViewById(R.id.feelingTime);
            feelingContent = (TextView) v.findViewById(R.id.feelingContent);
            addFeelingReview = (TextView) v.findViewById(R.id.review);
            feelingPhoto = (CircleImageView) v.findViewById(R.id.feelingPhoto);
            reviewLayout = (LinearLayout) v.findViewById(R.id.reviewLayout);
        }

        @Override
        public void updateDatas(final Feeling t, int position) {
            // The feeling time is converted by TimeFormatUtil.getTime with this pattern, the
            // returned string is parsed as a long, and getQuLiangTime turns that value into the
            // displayed time text.
            long feelingMillis = Long.parseLong(TimeFormatUtil.getTime(t.getFeelingTime(),"yyyy-MM-dd HH:mm:s"));
            feelingTime.setText(TimeFormatUtil.getQuLiangTime(feelingMillis));
            feelingName.setText(t.getMemberName());
            feelingContent.setText(MatchFormat.unicode2string(t.getFeelingContent()));
            mImageLoader.displayImage(API.server + t.getMemberPhoto(),feelingPhoto,menu_options);
             
            // Clearing first keeps evaluation views from an earlier bind of this holder from
            // piling up when updateDatas runs again on the same layout.
            reviewLayout.removeAllViews();
            // 心情回复信息
            List<FeelingEvaluation> evaluations = t.getFeelingEvaluations();
            addFeelingReview.setVisibility(View.VISIBLE);
            if (evaluations.size() > 0) {
                for (int i = 0; i < evaluations.size(); i++) {
                    // Each evaluation gets its own feeling_review_item, inflated with no parent
                    // and attached to reviewLayout only after its text, replies and click handler
                    // are set.
                    View view = context.getLayoutInflater().inflate(
                            R.layout.feeling_review_item, null);
                    TextView textView = (TextView) view
                            .findViewById(R.id.reviewItem);
                    final FeelingEvaluation evaluation = evaluations.get(i);
                    final String name = evaluation.getName();
                    String content = evaluation.getContent();
                    // The evaluation shows as "name:content", with the name in one colour and the
                    // decoded content in another, rendered through Html.fromHtml.
                    textView.setText(Html
                            .fromHtml("<font color='#66CDAA'>"
                                    + name
                                    + "</font>"
                                    + ":<font color='#666666'>"
                                    + MatchFormat.unicode2string(content)
                                    + "</font>"));
                    // 回复的一些信息
                    final List<ReplyChild> replyChilds = evaluation
                            .getReplyChilds();
                    // Reply lines for this evaluation go into the replyList container inside the
                    // inflated item, not into reviewLayout.
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.replyList);
                    // A null reply list means the evaluation has no replies, so only the
                    // evaluation line is shown.
                    if (replyChilds != null) {
                        for (int j = 0; j < replyChilds.size(); j++) {
                            TextView te = new TextView(context);                      
                            te.setBackgroundResource(R.drawable.public_background);
                           final ReplyChild replyChild = replyChilds.get(j);
                            // Each reply reads as the replier's name, the reply word, the target's
                            // name, then the decoded reply content.
                            te.setText(Html.fromHtml("<font color='#66CDAA'>"
                                    + replyChild.getName()
                                    + "</font><font color='#666666'>回复</font>"
                                    +"<font color='#66CDAA'>"
                                    + replyChild.getToName()
                                    + "</font>:<font color='#666666'>"
                                    + MatchFormat.unicode2string(replyChild.getReplyContent())
                                    + "</font>"));
                            // Tapping a reply answers that reply's author within the same
                            // evaluation, passing the evaluation id together with the reply
                            // child's name and member id.
                            te.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    answerReview.response(evaluation.getId(),replyChild.getName(),replyChild.getMemberId());
                                }
                            });
                            linearLayout.addView(te);
                        }
                    }
                    // Tapping the evaluation line answers its author, passing the evaluation's own
                    // id, name and member id.
                    textView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            answerReview.response(evaluation.getId(),name,evaluation.getMemberId());
                        }
                    });
                    reviewLayout.addView(view);
                }
            } else {
                reviewLayout.removeAllViews();
            }
            // The review button starts a review of the whole feeling, identified by its id and the
            // poster's name.
            addFeelingReview.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    reviewFeel.response(t.getId(), t.getMemberName());
                }
            });
        }

        @Override
        public void doOthers(Feeling t, int position) {

        }

    }
    
    /**
     * Callback for reviewing a feeling, receiving the feeling id and the poster's name from the
     * row's review button.
     */
    public interface ReviewFeel{
        public void response(String feelId,String Name);
    }
    
    /**
     * Must be set before a user taps a review button, because the listener reads this field at tap
     * time.
     */
    public void reviewFeeling(ReviewFeel rf){
        this.reviewFeel = rf;
    }

    
    /**
     * Must be set before a user taps an evaluation or reply line, because those listeners read
     * this field at tap time.
     */
    public void answerReview(AnswerReview ar){
        this.answerReview = ar;
    }
    
    /**
     * Callback for answering within an evaluation, receiving the evaluation id and the name and
     * member id of the person being answered.
     */
    public interface  AnswerReview{
        public void response(String evaluationId,String replyName,String replyId);
    }
}
