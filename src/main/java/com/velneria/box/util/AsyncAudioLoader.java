package com.velneria.box.util;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a file on a pooled background thread, then calls back on the thread that called
 * loadAudio.
 */
public class AsyncAudioLoader {
	
	private ExecutorService pool = Executors.newCachedThreadPool();
	
	public void loadAudio(final String audioUrl, final String name, final String userId, final ImageView audioIcon, final TextView audioTimeText, final AudioCallback audioCallback) {
		// new Handler() binds to the calling thread's Looper, so loadAudio must be called from a
		// Looper thread such as the main thread, and the callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 1) {
					audioCallback.getAudioPath(name, userId, audioIcon, audioTimeText);
				}
			}
		};
		
		pool.execute(new Runnable() {
			@Override
			public void run() {
				loadAudioFromUrl(audioUrl, name);
				// Sent even when the download threw, because loadAudioFromUrl catches its
				// exceptions; the file at name exists only after a whole download.
				handler.sendEmptyMessage(1);
			}
		}); 		
	}
	
	private String loadAudioFromUrl(String url, String path_name) {
		try {
			URL source = new URL(url);
			InputStream in = (InputStream) source.getContent();
			File myFileTemp = new File(path_name); 
			// A file that already exists at path_name is never overwritten, so a repeated name
			// reuses the first download. SharedConfig.saveFile writes a part file that takes the
			// name only once it is whole, so a broken download is not kept.
			if(!myFileTemp.exists()){
				SharedConfig.saveFile(in, myFileTemp.getParent(), myFileTemp.getName());
			}
			
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return path_name;
	}
	
	public interface AudioCallback {
		public void getAudioPath(String audioPath, String userId, ImageView imageView, TextView textView);
	}

}
