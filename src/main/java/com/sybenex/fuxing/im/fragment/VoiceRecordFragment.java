/*
 * Animates a recording indicator by switching an ImageView background through six voice drawables
 * every 500 ms. onCreateView schedules the first frame, and each frame schedules the next one
 * until the fragment is no longer visible.
 */
package com.sybenex.fuxing.im.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sybenex.fuxing.R;

public class VoiceRecordFragment extends Fragment {
	private static int[] res = { R.drawable.chat_icon_voice1,
			R.drawable.chat_icon_voice2, R.drawable.chat_icon_voice3,
			R.drawable.chat_icon_voice4, R.drawable.chat_icon_voice5,
			R.drawable.chat_icon_voice6 };
	private View rootView;
	private ImageView recordIcon;
	/**
	 * Static and bound to the main looper, so all instances share it and every frame updates the
	 * view on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private int cnt = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_voice_record, null);
		recordIcon = (ImageView) rootView.findViewById(R.id.iv_record);

		handler.postDelayed(animationRunnable, 500);
		return rootView;
	}

	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			if (VoiceRecordFragment.this == null
					|| !VoiceRecordFragment.this.isVisible()) {
				return;
			}
			// The index wraps around the array: from 5 it goes back to 0.
			cnt = (cnt + 1) % res.length;
			recordIcon.setBackgroundResource(res[cnt]);
			handler.postDelayed(this, 500);
		}
	};
}
