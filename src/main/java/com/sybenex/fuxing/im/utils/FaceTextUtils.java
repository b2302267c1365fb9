package com.sybenex.fuxing.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceTextUtils {

	/**
	 * Only the first "0x" token is used, and the result holds just that code point. The rest of
	 * the text is dropped. For example, "0x41" gives "A". A token that is no code point, like
	 * "0xzz" or "0x110000", leaves the text as it is.
	 */
	public static SpannableString toSpannableString(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			Matcher matcher = Pattern.compile("0x[a-z0-9]+", Pattern.CASE_INSENSITIVE).matcher(text);
			if (matcher.find()) {
				String key = matcher.group();
				try {
					// The prefix is "0x" or "0X", as the pattern matches.
					int unicode = Integer.parseInt(key.substring(2), 16);
					String emojiText = getEmojiText(unicode);
					return new SpannableString(emojiText);
				} catch (IllegalArgumentException e) {
					// Not hex (NumberFormatException) or beyond 0x10FFFF: shown as typed
				}
			}
		}
		return new SpannableString(text);
	}

	public static SpannableString fixEmotionSpan(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = Pattern.compile("\\[/[a-zA-Z]+\\]", Pattern.CASE_INSENSITIVE).matcher(text);
		while (matcher.find()) {
			String key = matcher.group();
			List<Pair<String, Integer>> emoList = EmotionManager.getInstance().getEmotionList();
			for (int i = 0; i < emoList.size(); i++) {
				// The pattern ignores case but equals does not, so "[/JY]" is found and left as
				// plain text.
				if (emoList.get(i).first.equals(key)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at half the width and height.
					options.inSampleSize = 2;
					Bitmap _image = BitmapFactory.decodeResource(context.getResources(), emoList.get(i).second, options);
					ImageSpan _span = new ImageSpan(context, _image);
					// Text typed at either edge stays outside the image span.
					spannable.setSpan(_span, matcher.start(),
							matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return spannable;
	}

	private static String getEmojiText(int unicode) {
		return getEmojiStringByUnicode(unicode);
	}

	private static String getEmojiStringByUnicode(int unicode) {
		return new String(Character.toChars(unicode));
	}
}
