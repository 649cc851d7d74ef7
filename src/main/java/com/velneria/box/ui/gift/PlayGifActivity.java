/*
 * Shows a downloaded animated image and plays a sound with it. initView creates the player and the
 * HTTP client, shows a progress dialog and requests the image at API.server plus the intent's
 * giftPath. On success the bytes go into a PowerImageView added to gifLayout, and the intent's
 * voice URL is handed to playMusic; on failure only a toast appears. The canPlay flag is shared
 * between onPause and the prepared listener, so audio that finishes preparing after the screen is
 * paused does not start.
 */
package com.velneria.box.ui.gift;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.view.PowerImageView;
import com.velneria.box.view.ProcessDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.Header;

public class PlayGifActivity extends BaseActivity {

    private AsyncHttpClient asyncHttpClient;
    private ProcessDialog dialog;
    private PowerImageView imageView;

    /**
     * Cleared in onPause and never set back to true here, so once the screen has been paused,
     * audio that is prepared later stays silent.
     */
    private boolean canPlay = true;

    private MediaPlayer mediaPlayer;

    @Override
    public int getContentView() {
        return R.layout.activity_play_gif;
    }

    @Override
    public void initView() {
        mediaPlayer = new MediaPlayer();
        asyncHttpClient = new AsyncHttpClient();
        dialog = new ProcessDialog(context);
        dialog.show();
        // The giftPath extra is appended directly to the server base. Both callbacks dismiss the
        // progress dialog first, so it closes whatever the outcome.
        asyncHttpClient.get(API.server + getIntent().getStringExtra("giftPath"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dialog.dismiss();
                LinearLayout layout = (LinearLayout) findViewById(R.id.gifLayout);
                // The downloaded bytes are passed both as a stream and as the raw array, and the
                // view is added to gifLayout at runtime.
                PowerImageView imageView = new PowerImageView(getApplicationContext(), new ByteArrayInputStream(responseBody), responseBody);
                layout.addView(imageView);

                // Sound is requested only after the image has been added, so a failed download
                // plays nothing.
                playMusic(getIntent().getStringExtra("voice"));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "加载网络图片出错", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * reset() returns the player to its idle state so setDataSource can be called again.
     * prepareAsync() readies the streamed source off the main thread, and playback starts once it
     * is prepared. Any failure is only logged, so the image stays on screen without sound.
     */
    private void playMusic(String url) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (canPlay) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            //判断是否正在播放
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
        // Set after stopping, so a prepareAsync that completes later finds the flag false and
        // skips start().
        canPlay = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event's action is compared with 121 as given. On a match, any playing sound is
        // stopped and the player reference is dropped; the key event still goes to the superclass
        // in every case.
        if (event.getAction() == 121) {
            if (mediaPlayer != null) {
                //判断是否正在播放
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            mediaPlayer = null;
        }
        return super.onKeyDown(keyCode, event);
    }
}
