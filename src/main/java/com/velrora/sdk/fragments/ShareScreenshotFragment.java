package com.velrora.sdk.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrora.R;
import com.velrora.cloud.plugin.util.VelroraCloudUtils;

import java.io.File;

public class ShareScreenshotFragment extends DialogFragment
{

	/**
	 * Argument keys. newInstance does not set SHOW_AS_DIALOG, so onCreate falls back to showing as
	 * a dialog.
	 */
	private static final String IMAGE_PATH = "PATH";

	private static final String DIALOG_TITLE = "DIALOG_TITLE";

	private static final String DIALOG_SAVE = "DIALOG_SAVE";

	private static final String DIALOG_SHARE = "DIALOG_SHARE";

	private static final String SHOW_AS_DIALOG = "SHOW_AS_DIALOG";

	/**
	 * Saved state keys: what setSharingIntent and setNotification set, kept when the system
	 * recreates the fragment.
	 */
	private static final String SHARING_INTENT = "SHARING_INTENT";

	private static final String HAS_NOTIFICATION = "HAS_NOTIFICATION";

	private static final String SMALL_ICON = "SMALL_ICON";

	private static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

	private static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

	private String mDialogSaveText;

	private String mDialogTitle;

	private String mDialogShareText;

	private String mImagePath;

	private Bitmap myBitmap;

	private String mNotificationTitle, mNotificationMessage;

	/**
	 * Stays -1 until setNotification is called, and is only read when hasNotification is true.
	 */
	private int mSmallIconResource = -1;

	private Intent mSharingIntent = null;

	private boolean hasNotification = false;

	/**
	 * Static Factory Method that stores the values as fragment arguments
	 * 
	 * @param imagePath
	 *            Image that should be shared
	 * @param dialogTitle
	 *            Title shown in the dialog
	 * @param saveButton
	 *            Title of the 'save' button
	 * @param shareButton
	 *            Title of the 'share' button
	 */
	public static ShareScreenshotFragment newInstance(String imagePath,
			String dialogTitle, String saveButton, String shareButton)
	{
		ShareScreenshotFragment fragment = new ShareScreenshotFragment();
		Bundle args = new Bundle();
		args.putString(ShareScreenshotFragment.IMAGE_PATH, imagePath);
		args.putString(ShareScreenshotFragment.DIALOG_TITLE, dialogTitle);
		args.putString(ShareScreenshotFragment.DIALOG_SAVE, saveButton);
		args.putString(ShareScreenshotFragment.DIALOG_SHARE, shareButton);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			mImagePath = getArguments().getString(
					ShareScreenshotFragment.IMAGE_PATH);
			mDialogTitle = getArguments().getString(
					ShareScreenshotFragment.DIALOG_TITLE);
			mDialogSaveText = getArguments().getString(
					ShareScreenshotFragment.DIALOG_SAVE);
			mDialogShareText = getArguments().getString(
					ShareScreenshotFragment.DIALOG_SHARE);

			// The default is true, so the fragment shows as a dialog unless the arguments say
			// otherwise.
			setShowsDialog(getArguments()
					.getBoolean(SHOW_AS_DIALOG, true));
		}

		if (savedInstanceState != null)
		{
			mSharingIntent = savedInstanceState.getParcelable(SHARING_INTENT);
			hasNotification = savedInstanceState.getBoolean(HAS_NOTIFICATION);
			mSmallIconResource = savedInstanceState.getInt(SMALL_ICON);
			mNotificationTitle = savedInstanceState.getString(NOTIFICATION_TITLE);
			mNotificationMessage = savedInstanceState.getString(NOTIFICATION_MESSAGE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable(SHARING_INTENT, mSharingIntent);
		outState.putBoolean(HAS_NOTIFICATION, hasNotification);
		outState.putInt(SMALL_ICON, mSmallIconResource);
		outState.putString(NOTIFICATION_TITLE, mNotificationTitle);
		outState.putString(NOTIFICATION_MESSAGE, mNotificationMessage);
	}

	/**
	 * Override the default sharing intent if desired
	 */
	public void setSharingIntent(Intent intent)
	{
		mSharingIntent = intent;
	}

	/**
	 * Create an interactive notification that shows the title, content and an
	 * image as big picture
	 */
	public void setNotification(int smallIcon, String title, String message)
	{
		mSmallIconResource = smallIcon;
		mNotificationTitle = title;
		mNotificationMessage = message;
		hasNotification = true;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ImageView view = new ImageView(getActivity());
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		// mImagePath must be non-null here, since the File constructor throws on a null path.
		File file = new File(mImagePath);

		// If the file is missing, nothing is decoded, myBitmap stays null and the dialog opens
		// with an empty image.
		if (file.exists())
		{ 

			myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

			if (myBitmap != null)
			{
				view.setImageBitmap(myBitmap);
			}else{
				dismiss();
			}
		}

		DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// We might already got a sharing intent from prior usage of
				// this instance
				if (mSharingIntent == null)
				{
					mSharingIntent = new Intent(Intent.ACTION_SEND);
				}
				else
				{
					// A caller-supplied intent keeps its own extras and flags; only the action,
					// type and stream are overwritten.
					mSharingIntent.setAction(Intent.ACTION_SEND);
				}

				// Use JPEG default on Android
				mSharingIntent.setType("image/jpeg");
				mSharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(mImagePath)));

				// The share button text also serves as the chooser title.
				startActivity(Intent.createChooser(mSharingIntent,
						mDialogShareText));

			}
		};

		DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Fields are read when the button is clicked, so a setNotification call made after
				// the dialog was built still takes effect.
				saveScreenShot(myBitmap, getActivity(), hasNotification,
						mSmallIconResource, mNotificationTitle, mNotificationMessage);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		// A button is added only when its text is non-null. Save is the negative button and share
		// the positive one.
		if (mDialogSaveText != null)
		{
			builder.setNegativeButton(mDialogSaveText, saveListener); 
		}
		if (mDialogShareText != null)
		{
			builder.setPositiveButton(mDialogShareText, shareListener);
		}
		if (mDialogTitle != null)
		{
			builder.setTitle(mDialogTitle);
		}

		return builder.create();
	}
	 

	/**
	 * Save the screenshot and optionally show it using a Notification
	 * 
	 * @param bp Bitmap
	 * @param context Context
	 * @param showNotification if a notification with the saved image should be displayed
	 */
	public static void saveScreenShot(Bitmap bp, Context context,
			boolean showNotification, int smallIconResource, String notificationTitle,
			String notificationMessage)
	{
		// Any exception, including one thrown while building the notification, ends in the same
		// failure toast as a null path.
		try
		{ 
			String path = VelroraCloudUtils.saveScreenshot(bp, context);

			if (path != null)
			{
				// Save image and show a notification on completion of the save
				// operation
				if (showNotification)
				{
					Intent imageViewIntent = new Intent(Intent.ACTION_VIEW);
					imageViewIntent.setDataAndType(
							Uri.fromFile(new File(path)), "image/jpeg");
					// Request code 100 with FLAG_UPDATE_CURRENT means a PendingIntent for the same
					// file is updated rather than duplicated.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 100, imageViewIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Title and message are format strings with the saved path as their only
					// argument, e.g. "Saved to %s".
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context)
							.setSmallIcon(smallIconResource)
							.setContentTitle(
									String.format(
											notificationTitle,
											path))
							.setContentText(
									String.format(
											notificationMessage,
											path))
							.setLargeIcon(bp)
							.setStyle(
									new NotificationCompat.BigPictureStyle()
											.bigPicture(bp));
					
					// Auto-cancel removes the notification once the user taps it.
					mBuilder.setAutoCancel(true);
					// Set the intent that will fire when the user taps the
					// notification
					mBuilder.setContentIntent(pendingIntent);

					// Post the notification
					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The fixed id 1 means each new save replaces the previous notification.
					mNotificationManager.notify(1, mBuilder.build());

				}
			}
			else
			{
				// If the image could not be saved
				Toast.makeText(
						context,
						context.getString(R.string.MSGE_IMAGE_SAVE_FAILED),
						Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			// If the image could not be saved
			Toast.makeText(
					context,
					context.getString(R.string.MSGE_IMAGE_SAVE_FAILED),
					Toast.LENGTH_LONG).show();
		}
	}
}
