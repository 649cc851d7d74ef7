/*
 * Binds Evaluation entries to list rows that show the text, author, relative time, rating and an
 * optional picture. Tapping the picture shows it larger in a dialog that all rows share. The
 * constructor sets up the process-wide Universal Image Loader instance, one set of display options
 * and one dialog that holds an inflated large_picture view, and every row reuses these. On a tap,
 * showDialog loads the image into the dialog's view and configures the window, and the caller then
 * shows it.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Evaluation;
import com.velneria.box.util.MatchFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;
import com.telratix.android.common.util.TimeFormatUtil;

/**
 * 评论Adapter
 */
public class CommentAdapter extends AbsAdapter<Evaluation> {

	public CommentAdapter(Activity context, int layoutId) {
		super(context, layoutId);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		//Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(configuration
				);
		mImageLoader = ImageLoader.getInstance();
		// 配置图片显示信息
		menu_options = new DisplayImageOptions.Builder().cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.showImageForEmptyUri(R.drawable.default_icon)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_icon)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(R.drawable.default_icon)
				// 设置图片在下载期间显示的图片
				.build();
		// Inflated once with no parent; this one view stays inside the dialog for the adapter's
		// whole life.
		view = context.getLayoutInflater().inflate(
				R.layout.large_picture, null);
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public ViewHolder<Evaluation> getHolder() {
		return new CommentViewHolder();
	}

	class CommentViewHolder implements ViewHolder<Evaluation> {
		// holder
		TextView comment;
		TextView userName;
		TextView time;
		RatingBar ratingBar;
		ImageView picture;
		LinearLayout pictureLayout;

		@Override
		public void initViews(View view, int position) {
			comment = (TextView) view.findViewById(R.id.comment);
			userName = (TextView) view.findViewById(R.id.memberName);
			time = (TextView) view.findViewById(R.id.time);
			picture = (ImageView) view.findViewById(R.id.picture);
			ratingBar = (RatingBar) view.findViewById(R.id.ratingBar2);
			pictureLayout = (LinearLayout) view.findViewById(R.id.pictureLayout);
		}

		@Override
		public void updateDatas(Evaluation entity, int position) {
			Log.i("tester", "position = "+position);
			comment.setText(MatchFormat.unicode2string(entity.getContent()));
			userName.setText(entity.getName());
			// Only the exact string "Y" marks a friend; null or any other value gets the normal
			// colour.
			if ("Y".equals(entity.getIsFriend())) {
				userName.setTextColor(context.getResources().getColor(R.color.store_comment_isfriend));
			} else {
				userName.setTextColor(context.getResources().getColor(R.color.introduce_color));
			}
			// The stored time is converted with the pattern yyyy-MM-dd HH:mm:s to a numeric string
			// and then shown as a relative time. Long.parseLong throws if the converted value is
			// not a plain number.
			time.setText(TimeFormatUtil.getQuLiangTime(Long.parseLong(TimeFormatUtil.getTime(entity.getTime(), "yyyy-MM-dd HH:mm:s"))));
			// Float.parseFloat throws on a null or non-numeric level; for example, "4" gives 4.0
			// stars.
			ratingBar.setRating(Float.parseFloat(entity.getEvlLevel()));
			// Only null hides the picture; an empty path still shows the layout and loads server
			// on its own.
			if (entity.getEvalPicture() == null) {
				pictureLayout.setVisibility(View.GONE);
			} else {
				pictureLayout.setVisibility(View.VISIBLE);
				// Declared final so the click listener can capture it.
				final String path = API.server+entity.getEvalPicture();
				mImageLoader.displayImage(
						path, picture,
						menu_options);
				picture.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is shared, so tapping while it is already up closes it
						// instead of opening a second image.
						if (dialog.isShowing()) {
							dialog.dismiss();
						} else {
							showDialog(view,path);
							dialog.show();
						}
					}
				});
			}
			
		}

		@Override
		public void doOthers(Evaluation entity, int position) {

		}
	}

	private Dialog dialog;

	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;
	private View view;
	/**
	 * Loads path into largeImg inside the shared view and makes a tap on that image cancel the
	 * dialog. It sets the window to wrap its content at offset 0,0 and lets a touch outside
	 * dismiss it. The caller always passes the field view, and it calls show afterward.
	 */
	private Dialog showDialog(View view,String path){
		ImageView imageView = (ImageView) view.findViewById(R.id.largeImg);
		mImageLoader.displayImage(path, imageView, menu_options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		 wl.x = 0;
		 wl.y = 0;
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		window.setAttributes(wl);
		// 设置点击外围可消散
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
