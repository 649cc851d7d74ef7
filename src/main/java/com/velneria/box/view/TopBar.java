/*
 * A custom top bar: it inflates R.layout.topbar into itself and keeps its title, left image and
 * text buttons, and right image and text buttons. Callers pick parts with string keys such as
 * LEFT_TEXT_BUTTON or ALL, and place drawables beside text with the int keys LEFT_IMG_LOGO to
 * BOTTOM_IMG_LOGO. The setters change visibility, text, images and colours. Only the
 * setButtonImage methods hide anything, the other button on the same side, so each side shows an
 * image or text. Click setters wrap a ButtonOnClick and skip a null callback.
 */
package com.velneria.box.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.box.R;

/**
 * TopBar控件，实现了顶部栏中显示不同图片文字按钮的效果.
 */
public class TopBar extends RelativeLayout {
	/**
	 * 表示控件将左显示图片按钮的标识
	 */
	public static final String LEFT_IMG_BUTTON = "leftImg";
	/**
	 * 表示控件将左显示文字按钮的标识
	 */
	public static final String LEFT_TEXT_BUTTON = "leftText";
	/**
	 * 表示控件将右显示图片按钮的标识
	 */
	public static final String RIGHT_IMG_BUTTON = "rightImg";
	/**
	 * 表示控件将右显示文字按钮的标识
	 */
	public static final String RIGHT_TEXT_BUTTON = "rightText";
	/**
	 * 表示控件将中间显示文字的标识
	 */
	public static final String TITLE_VIEW = "title";
	
	/**
	 * 表示控件将把左button全部显示图片或者文字
	 */
	public static final String ALL = "all";
	/**
	 * 表示控件将会显示左Button的图片
	 */
	public static final int LEFT_IMG_LOGO = 0x00;
	
	/**
	 * 表示控件将会显示右Button的图片
	 */
	public static final int RIGHT_IMG_LOGO = 0x01;
	
	/**
	 * 表示控件将会显示顶部logo的位置
	 */
	public static final int TOP_IMG_LOGO = 0x02;
	
	/**
	 * 表示控件将会显示底部logo的位置
	 */
	public static final int BOTTOM_IMG_LOGO = 0x03;
	
	/**
	 * Found once in init and kept for the view's life; each is null if the layout lacks its id.
	 */
	private TextView titleView;
	
	private ImageView mLeftImgButton;
	
	private TextView mLeftTextButton;
	
	private ImageView mRightImgButton;

	private TextView mRightTextButton;
	
	private Context mContext;
	
	/**
	 * All three constructors call init, so the children exist however the view is created.
	 */
	public TopBar(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init() {
		// With a null root, the XML root's layout_ attributes are dropped, and addView gives it
		// this RelativeLayout's default params.
		View tbView = LayoutInflater.from(mContext).inflate(R.layout.topbar, null);
		titleView = (TextView) tbView.findViewById(R.id.topbar_title);
		mLeftImgButton = (ImageView) tbView.findViewById(R.id.topbar_left_imgview);
		mLeftTextButton = (TextView) tbView.findViewById(R.id.topbar_left_textview);
		mRightImgButton = (ImageView) tbView.findViewById(R.id.topbar_right_imgview);
		mRightTextButton = (TextView)tbView.findViewById(R.id.topbar_right_textview);
		addView(tbView);
	}
	
	
	/**
	 * 设置顶部栏中左右图片按钮暴露给控件调用
	 * @param showBtn
	 */
	public void showButton(String showBtn) {
		// Only makes views visible and never hides them. An empty or unknown key does nothing, ALL
		// shows all five views, and a null key throws NullPointerException at showBtn.equals.
		if (!"".equals(showBtn)) {
			if (showBtn.equals(LEFT_IMG_BUTTON)) {
				mLeftImgButton.setVisibility(View.VISIBLE);
			} else if (showBtn.equals(LEFT_TEXT_BUTTON)) {
				mLeftTextButton.setVisibility(View.VISIBLE);
			} else if (showBtn.equals(RIGHT_IMG_BUTTON)) {
				mRightImgButton.setVisibility(View.VISIBLE);
			} else if (showBtn.equals(RIGHT_TEXT_BUTTON)) {
				mRightTextButton.setVisibility(View.VISIBLE);
			} else if (showBtn.equals(TITLE_VIEW)) {
				titleView.setVisibility(View.VISIBLE);
			} else if (showBtn.equals(ALL)) {
				mLeftImgButton.setVisibility(View.VISIBLE);
				mLeftTextButton.setVisibility(View.VISIBLE);
				mRightImgButton.setVisibility(View.VISIBLE);
				mRightTextButton.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 设置顶部栏中左右文字内容暴露给控件调用
	 * @param btnLogo
	 * @param text
	 */
	public void setButtonText(String btnLogo, String text) {
		// Empty text is ignored, so this cannot clear a label. TITLE_VIEW leaves visibility as it
		// is, while the button keys also show their view. ALL puts the same text into the title
		// and both text buttons.
		if (!"".equals(text)) {
			if (btnLogo.equals(LEFT_TEXT_BUTTON)) {
				mLeftTextButton.setText(text);
				mLeftTextButton.setVisibility(View.VISIBLE);
			} else if (btnLogo.equals(RIGHT_TEXT_BUTTON)) {
				mRightTextButton.setText(text);
				mRightTextButton.setVisibility(View.VISIBLE);
			} else if (btnLogo.equals(TITLE_VIEW)) {
				titleView.setText(text);
			} else if (btnLogo.equals(ALL)) {
				mLeftTextButton.setVisibility(View.VISIBLE);
				mRightTextButton.setVisibility(View.VISIBLE);
				mLeftTextButton.setText(text);
				mRightTextButton.setText(text);
				titleView.setText(text);
			}
		}
	}
	
	/**
	 * 设置顶部栏中左右按钮显示图片暴露给控件调用
	 * @param BtnLogo
	 * @param resourceID
	 */
	public void setButtonImage(String BtnLogo, int resourceID) {
		// Only LEFT_IMG_BUTTON and RIGHT_IMG_BUTTON act. Showing the image hides that side's text
		// button.
		if (!"".equals(BtnLogo)) {
			if (BtnLogo.equals(LEFT_IMG_BUTTON)) {
				mLeftImgButton.setImageResource(resourceID);
				mLeftImgButton.setVisibility(View.VISIBLE);
				mLeftTextButton.setVisibility(View.GONE);
			} else if (BtnLogo.equals(RIGHT_IMG_BUTTON)) {
				mRightImgButton.setImageResource(resourceID);
				mRightImgButton.setVisibility(View.VISIBLE);
				mRightTextButton.setVisibility(View.GONE);
			}
			
		}
		
	}
	/**
	 * 设置button显示文字或者图片
	 * @param BtnLogo
	 * @param resourceID
	 * @param imgOrientation
	 */
	public void setButtonImage(String BtnLogo, int resourceID, int imgOrientation) {
		if (!"".equals(BtnLogo)) {
			Drawable img = getResources().getDrawable(resourceID);
			// setCompoundDrawables draws the drawable at its bounds, so it gets its own size.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			// setCompoundDrawables sets all four sides at once, so the nulls clear any drawable
			// set earlier on another side. An imgOrientation outside 0 to 3 leaves the drawables
			// as they were but still swaps visibility.
			if (BtnLogo.equals(LEFT_TEXT_BUTTON)) {
				mLeftImgButton.setVisibility(View.GONE);
				mLeftTextButton.setVisibility(View.VISIBLE);
				switch (imgOrientation) {
				case LEFT_IMG_LOGO:
					mLeftTextButton.setCompoundDrawables(img, null, null, null);
					break;
				case RIGHT_IMG_LOGO:
					mLeftTextButton.setCompoundDrawables(null, null, img, null);
					break;
				case TOP_IMG_LOGO:
					mLeftTextButton.setCompoundDrawables(null, img, null, null);
					break;
				case BOTTOM_IMG_LOGO:
					mLeftTextButton.setCompoundDrawables(null, null, null, img);
					break;
				}
				
			} else if (BtnLogo.equals(RIGHT_TEXT_BUTTON)) {
				mRightImgButton.setVisibility(View.GONE);
				mRightTextButton.setVisibility(View.VISIBLE);
				switch (imgOrientation) {
				case LEFT_IMG_LOGO:
					mRightTextButton.setCompoundDrawables(img, null, null, null);
					break;
				case RIGHT_IMG_LOGO:
					mRightTextButton.setCompoundDrawables(null, null, img, null);
					break;
				case TOP_IMG_LOGO:
					mRightTextButton.setCompoundDrawables(null, img, null, null);
					break;
				case BOTTOM_IMG_LOGO:
					mRightTextButton.setCompoundDrawables(null, null, null, img);
					break;
				}
			}	
		}		
	}
	/**
	 * 设置顶部栏中各部分文字颜色
	 * @param setType
	 * @param color
	 */
	public void setTextColor(String setType, String color) {
		// color goes through Color.parseColor, so it takes forms like "#FF0000" or "#80FF0000",
		// and an unparseable string throws IllegalArgumentException.
		if (!"".equals(setType)) {
			if (setType.equals(LEFT_TEXT_BUTTON)) {
				mLeftTextButton.setTextColor(Color.parseColor(color));
			} else if (setType.equals(RIGHT_TEXT_BUTTON)) {
				mRightTextButton.setTextColor(Color.parseColor(color));
			} else if (setType.equals(TITLE_VIEW)) {
				titleView.setTextColor(Color.parseColor(color));
			} else if (!"".equals(setType) && setType.equals(ALL)) {
				mLeftTextButton.setTextColor(Color.parseColor(color));
				mRightTextButton.setTextColor(Color.parseColor(color));
				titleView.setTextColor(Color.parseColor(color));
			}
		}
	}

	/**
	 * 设置标题文字大小，始终使用控件默认文字大小，size参数不起作用
	 * @param setType
	 * @param size
	 */
	public void setTextSize(String setType, int size) {
		
		// 控件默认文字大小
		int defaultSize = 20;
		
		// setTextSize(int) is in sp, so the title is always 20 sp. Any key other than TITLE_VIEW
		// or ALL leaves defaultSize unchanged.
		if (!"".equals(setType) && setType.equals(TITLE_VIEW)) {
			// With any size passed in, this is the same call, titleView.setTextSize(20).
			titleView.setTextSize(defaultSize);
		} else if (!"".equals(setType) && setType.equals(ALL)) {
			titleView.setTextSize(defaultSize);
		}
		
	}
	
	/**
	 * Unlike setButtonText, this sets even an empty or null title and never changes visibility.
	 */
	public void settitleViewText(String title) {
		titleView.setText(title);
	}
	
	/**
	 * 设置点击中间TextView的事件
	 * @param btnOnClick
	 */
	public void setTitleButtonOnClickListener(final ButtonOnClick btnOnClick) {
		// setOnClickListener also makes the title clickable; with a null btnOnClick a click does
		// nothing.
		titleView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (btnOnClick != null) {
					btnOnClick.onClick(v);
				}
			}
		});
	}
	
	/**
	 * One callback serves both right-hand views, since setButtonImage keeps just one of them
	 * visible.
	 */
	public void setRightButtonOnClickListener(final ButtonOnClick btnOnClick) {
		mRightImgButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (btnOnClick != null) {
							btnOnClick.onClick(v);
						}
					}
				});
		mRightTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnOnClick != null) {
					btnOnClick.onClick(v);
				}
			}
		});
		
	}
	
	/**
	 * Like the right-hand setter, it binds the left image and text buttons to the same callback.
	 */
	public void setLeftButtonOnClickListener(final ButtonOnClick btnOnCLick) {
		mLeftImgButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnOnCLick != null) {
					btnOnCLick.onClick(v);
				}
			}
		});
		mLeftTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnOnCLick != null) {
					btnOnCLick.onClick(v);
				}
			}
		});
	}
	
	/**
	 * Only the image buttons are exposed; the text buttons are reached through the setters.
	 */
	public ImageView getLeftButton() {
		return mLeftImgButton;
	}
	
	public ImageView getRightButton() {
		return mRightImgButton;
	}
	
	/**
	 * The clicked view is passed on, so a shared callback can tell the image button from the text
	 * button.
	 */
	public interface ButtonOnClick {
		public void onClick(View v);
	}

}
