package com.prirovo.newsomatic.schoolpro.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirovo.newsomatic.schoolpro.utils.SoundManager;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager.Sounds;

/**
 * Shows the current PuzzleMat, fitted into the view, and lets the child drag a piece onto another
 * slot, where the two pieces change places. A piece in its own slot stays put. When every piece is
 * in place the completion sound plays and the puzzle screen shows the whole picture again.
 */
public class MatView extends View {

	private PuzzleMat mMat;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mLinePaint = new Paint();
	private final Rect mSrc = new Rect();
	private final RectF mDst = new RectF();

	private float mBoardLeft, mBoardTop, mPieceWidth, mPieceHeight;

	/** The slot whose piece is being dragged, or -1. */
	private int mDragSlot = -1;
	private float mDragX, mDragY, mGrabX, mGrabY;
	private boolean mSolved;

	public MatView(Context context) {
		super(context);
		init();
	}

	public MatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// the mat is made just before this view is added to the screen
		mMat = PuzzleMat.getCurrentMat();
		mSolved = false;
		mDragSlot = -1;
	}

	/** Fits the image into the view, keeping its proportions, centred. */
	private void measureBoard() {
		Bitmap image = mMat.getImage();
		float scale = Math.min((float) getWidth() / image.getWidth(),
				(float) getHeight() / image.getHeight());
		float boardWidth = image.getWidth() * scale;
		float boardHeight = image.getHeight() * scale;
		mBoardLeft = (getWidth() - boardWidth) / 2;
		mBoardTop = (getHeight() - boardHeight) / 2;
		mPieceWidth = boardWidth / mMat.getColumns();
		mPieceHeight = boardHeight / mMat.getRows();
	}

	private void drawPiece(Canvas canvas, int piece, float left, float top) {
		Bitmap image = mMat.getImage();
		int srcWidth = image.getWidth() / mMat.getColumns();
		int srcHeight = image.getHeight() / mMat.getRows();
		int column = piece % mMat.getColumns();
		int row = piece / mMat.getColumns();
		mSrc.set(column * srcWidth, row * srcHeight, (column + 1) * srcWidth,
				(row + 1) * srcHeight);
		mDst.set(left, top, left + mPieceWidth, top + mPieceHeight);
		canvas.drawBitmap(image, mSrc, mDst, mPaint);
		canvas.drawRect(mDst, mLinePaint);
	}

	private float slotLeft(int slot) {
		return mBoardLeft + (slot % mMat.getColumns()) * mPieceWidth;
	}

	private float slotTop(int slot) {
		return mBoardTop + (slot / mMat.getColumns()) * mPieceHeight;
	}

	/** The slot under the point, or -1 outside the board. */
	private int slotAt(float x, float y) {
		int column = (int) Math.floor((x - mBoardLeft) / mPieceWidth);
		int row = (int) Math.floor((y - mBoardTop) / mPieceHeight);
		if (column < 0 || row < 0 || column >= mMat.getColumns()
				|| row >= mMat.getRows()) {
			return -1;
		}
		return row * mMat.getColumns() + column;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMat == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		measureBoard();
		for (int slot = 0; slot < mMat.getSlotCount(); slot++) {
			if (slot == mDragSlot) {
				// the dragged piece leaves its slot empty
				mDst.set(slotLeft(slot), slotTop(slot), slotLeft(slot) + mPieceWidth,
						slotTop(slot) + mPieceHeight);
				canvas.drawRect(mDst, mLinePaint);
			} else {
				drawPiece(canvas, mMat.getPieceAt(slot), slotLeft(slot), slotTop(slot));
			}
		}
		if (mDragSlot >= 0) {
			drawPiece(canvas, mMat.getPieceAt(mDragSlot), mDragX - mGrabX, mDragY - mGrabY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMat == null || mSolved) {
			return false;
		}
		measureBoard();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int slot = slotAt(event.getX(), event.getY());
			if (slot < 0 || mMat.isInPlace(slot)) {
				return false;
			}
			mDragSlot = slot;
			mGrabX = event.getX() - slotLeft(slot);
			mGrabY = event.getY() - slotTop(slot);
			mDragX = event.getX();
			mDragY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragX = event.getX();
			mDragY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragSlot >= 0) {
				int target = slotAt(event.getX(), event.getY());
				if (target >= 0 && target != mDragSlot && !mMat.isInPlace(target)) {
					mMat.movePiece(mDragSlot, target);
				}
				mDragSlot = -1;
				invalidate();
				if (mMat.isSolved()) {
					onSolved();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragSlot = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void onSolved() {
		mSolved = true;
		SoundManager.getInstance(getContext().getApplicationContext()).playSound(
				Sounds.NEWSOMETIC_PUZZLE_COMPLETE, 1.0f);
		// posted, because setPuzzleLayout removes this view while it handles the touch
		post(new Runnable() {
			@Override
			public void run() {
				PuzzleSelectActivity.setPuzzleLayout();
			}
		});
	}
}
