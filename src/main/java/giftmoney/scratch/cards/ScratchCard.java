/*
 * Draws a gray bitmap cover whose pixels touch strokes set to transparent, and on each finger lift
 * counts the fully transparent pixels and reports their share to the registered listener. The
 * cover and its canvas are made in onSizeChanged, so drawing and touch handling expect the view to
 * have been laid out first. One path is built across a gesture, redrawn as it grows, and cleared
 * when the finger lifts.
 */
package giftmoney.scratch.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An opaque cover over what lies beneath it. A finger dragged over it wipes the cover off along
 * its path; after each touch the listener is told the share of the cover wiped so far (0 to 1).
 */
public class ScratchCard extends View {

    public interface OnScratchListener {
        void onScratch(ScratchCard scratchCard, float visibility);
    }

    private OnScratchListener mOnScratchListener;
    private Bitmap mCover;
    private Canvas mCoverCanvas;
    private final Path mPath = new Path();
    private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScratchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes each stroke set covered pixels to alpha 0 rather than paint a color, which
        // is exactly what wipedShare counts.
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraser.setStyle(Paint.Style.STROKE);
        mEraser.setStrokeCap(Paint.Cap.ROUND);
        mEraser.setStrokeJoin(Paint.Join.ROUND);
        mEraser.setStrokeWidth(Utils.dipToPx(context, 30));
    }

    public void setOnScratchListener(OnScratchListener onScratchListener) {
        mOnScratchListener = onScratchListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each size change replaces the cover with a fresh gray bitmap, so anything wiped before a
        // resize is covered again.
        mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCover.eraseColor(Color.GRAY);
        mCoverCanvas = new Canvas(mCover);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mCover, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once hidden, the card is done: no more scratches, so no second reward.
        if (getVisibility() != VISIBLE) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                // The whole path since ACTION_DOWN is redrawn on each move; clearing twice changes
                // nothing, so overlap is harmless, and invalidate lets onDraw show the new holes.
                mCoverCanvas.drawPath(mPath, mEraser);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Reset before reporting so the next gesture starts a new path instead of joining
                // this one.
                mPath.reset();
                if (mOnScratchListener != null) {
                    mOnScratchListener.onScratch(this, wipedShare());
                }
                break;
        }
        return true;
    }

    private float wipedShare() {
        int[] pixels = new int[mCover.getWidth() * mCover.getHeight()];
        mCover.getPixels(pixels, 0, mCover.getWidth(), 0, 0, mCover.getWidth(), mCover.getHeight());
        int wiped = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                wiped++;
            }
        }
        // Only alpha exactly 0 counts, so soft anti-aliased edges stay unwiped; a 100×200 cover
        // with 12,000 clear pixels reports 12000 / 20000 = 0.6.
        return (float) wiped / pixels.length;
    }
}
