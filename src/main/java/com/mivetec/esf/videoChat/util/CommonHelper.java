/*
 * Static helpers for chat display and transport. They turn bracketed three-digit codes in a
 * message into inline emoticon images, pad strings, prefix a red mention marker, and draw an image
 * span centred in its line. They also serialise objects to UTF-8 JSON bytes and map connection
 * failures to Chinese messages. None of the methods keeps state between calls.
 */
package com.mivetec.esf.videoChat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.mivetec.omcs.ConnectResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonHelper {
    public static SpannableStringBuilder getSynchysisString(Context mContext, String contentStr) {
        // Uses a fixed bitmap density of 250 for every emoticon.
        return getSynchysisString(mContext, contentStr, 250);
    }

    /**
     * 添加表情
     *
     */
    public static SpannableStringBuilder getSynchysisString(Context mContext, String contentStr, int density) {

        // Spans are added over the original text, so each matched code stays in the string but an
        // image is shown in its place.
        SpannableStringBuilder sb = new SpannableStringBuilder(contentStr);

        String regex = "(\\[)\\d{3}(\\])";//匹配消息中 [三位数字] 形式的表情

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(contentStr);
        // Each match is handled on its own, so a message such as "hi[012][345]" gets two image
        // spans.
        while (m.find()) {
            String tempText = m.group();
            try {
                //转成字符串  获取对应的图片资源ID  把拿到的消息中的[]去掉
                String png = tempText.substring("[".length(), tempText.length() - "]".length());
                Bitmap image = GlobalResourceCache.getInstance(). getEmotion(png);
                // Calling setDensity on a null bitmap throws, which also sends control to the
                // asset fallback below.
                image.setDensity(density);
                //设置对应表情
                sb.setSpan(new ImageSpan(mContext, image), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

                // Fallback when the cache lookup throws: opens an asset named by the bare three
                // digits. Only IOException is caught here, and the first exception is printed
                // after the fallback is tried.
                String png = tempText.substring("[".length(), tempText.length() - "]".length());
                try {
                    InputStream inputStream = mContext.getAssets().open(png);
                    Bitmap image = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    image.setDensity(density);
                    sb.setSpan(new ImageSpan(mContext, image), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        return sb;
    }

    /**
     * 在末尾用paddingChar填充至len长度，已够长的字符串原样返回
     *
     */
    public static String padLeft(String src, int len, char paddingChar) {

        // A null src throws here. Example: padLeft("7", 3, '0') gives diff 2 and returns "700".
        int diff = len - src.length();
        if (diff <= 0) {
            return src;
        }

        char[] charr = new char[len];
        System.arraycopy(src.toCharArray(), 0, charr, 0, src.length());
        // Fills only the slots after the copied characters, so the source keeps its position at
        // the start.
        for (int i = src.length(); i < len; i++) {
            charr[i] = paddingChar;
        }
        return new String(charr);
    }

    public static SpannableString getAtString(String lastWord) {
        SpannableString spannableString = new SpannableString("[有人@我]" + lastWord);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // Indices 0 to 6 cover exactly the six characters of the "[有人@我]" prefix, so only the
        // prefix turns red. INCLUSIVE at the end means text inserted at index 6 would also be red.
        spannableString.setSpan(colorSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     *
     * <p>描述:自定义图片显示类，将图片在行内垂直居中绘制</p>
     *
     */
    public static class HotelListImageSpan extends ImageSpan {

        public HotelListImageSpan(Context context, Bitmap bitmap) {
            super(context, bitmap);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            // save and restore keep the translation from shifting anything drawn after this span.
            canvas.save();
            // Uses the drawable's bounds bottom as its height. Example: top 0, bottom 40, image
            // height 20 gives transY 10, leaving 10 pixels above and below.
            int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    public static byte[] getBytes4JsonObject(Object t) throws UnsupportedEncodingException {
        // Dates inside the object are written as "yyyy-MM-dd HH:mm:ss" text rather than as
        // timestamps.
        String json = JSON.toJSONStringWithDateFormat(t, "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteDateUseDateFormat);
        return json.getBytes("UTF-8");
    }

    public static String getConnectFailStr(ConnectResult connectResult) {
        String failure_cause = "";

        // A null connectResult throws on this switch. Any result without a case falls to default
        // and returns an empty string.
        switch (connectResult) {
            case Timeout:
                failure_cause = "连接超时";
                break;
            case OwnerReject:
                failure_cause = "对方已拒绝";
                break;
            case DeviceInUsing:
                failure_cause = "对方设备正在使用";
                break;
            case DeviceInvalid:
                failure_cause = "对方设备无效";
                break;
            case ExceptionOccured:
                failure_cause = "连接出现异常";
                break;
            case SelfOffline:
                failure_cause = "自己掉线";
                break;
            case TargetUserOffline:
                failure_cause = "对方已掉线";
                break;
            case ChannelUnavailable:
                failure_cause = "通道不可用";
                break;
            case DeviceUnauthorized:
                failure_cause = "设备未授权";
                break;
            case CantConnectRepeatly:
                failure_cause = "不能重复连接";
                break;
            case OwnerNotInitialized:
                failure_cause = "对方设备未初始化完成";
                break;
            default:
                break;
        }
        return failure_cause;
    }
}
