// Stand-in for NetEase AV-chat's video renderer: a plain view. While a stream is bound to it and running
// (AVChatManager decides), it shows one frame of that stream: a solid colour (blue for the local camera, green for
// a remote party) with the stream's name, and sizes itself to a 3:4 portrait frame; otherwise it shows nothing.
package com.netease.nimlib.sdk.avchat.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

public class AVChatSurfaceViewRenderer extends SurfaceView {
    private static final int LOCAL = Color.rgb(52, 101, 164), REMOTE = Color.rgb(46, 139, 87);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mStream;
    private boolean mLocal, mReleased;

    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
        setWillNotDraw(false);
        mText.setColor(Color.WHITE);
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    /** The stream shown (null: none); called by AVChatManager. */
    public void showFrame(String stream, boolean local) {
        if (mReleased) stream = null;
        if (stream == null ? mStream == null : stream.equals(mStream)) return;
        mStream = stream;
        mLocal = local;
        requestLayout();
        invalidate();
    }

    /** The stream this renderer shows, or null. */
    public String getStream() { return mStream; }

    public void release() {
        showFrame(null, false);
        mReleased = true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mStream == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED) w = 480;
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) h = 640;
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY || MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            if (w * 4 > h * 3) w = h * 3 / 4; else h = w * 4 / 3;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStream == null) return;
        canvas.drawColor(mLocal ? LOCAL : REMOTE);
        canvas.drawText(mStream, getWidth() / 2f, getHeight() / 2f, mText);
    }
}
