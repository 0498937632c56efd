package com.prirovo.newsomatic.schoolpro.puzzle;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * A jigsaw cut from one image into width x height pieces, laid out on a mat of as many slots.
 * Piece n belongs in slot n (row-major). The mat made last is the current one, which the MatView
 * shows once it is attached.
 */
public class PuzzleMat {

	private static PuzzleMat sCurrentMat;

	private final int mColumns;
	private final int mRows;
	private final Bitmap mImage;
	/** The piece lying in each slot. */
	private final int[] mSlots;

	private PuzzleMat(int width, int height, Bitmap image, int[] slots) {
		mColumns = width;
		mRows = height;
		mImage = image;
		mSlots = slots;
	}

	/**
	 * Cuts the image into width columns and height rows. An empty puzzleData shuffles the pieces;
	 * otherwise it lists, comma-separated, the piece lying in each slot. The new mat becomes the
	 * current one.
	 */
	public static PuzzleMat newMatFromImage(int width, int height,
			String puzzleData, String name, Bitmap image) {
		int count = width * height;
		int[] slots = new int[count];
		if (puzzleData == null || puzzleData.length() == 0) {
			for (int i = 0; i < count; i++) {
				slots[i] = i;
			}
			Random random = new Random();
			// shuffle until at least one piece is out of place
			while (count > 1 && isInOrder(slots)) {
				for (int i = count - 1; i > 0; i--) {
					int j = random.nextInt(i + 1);
					int piece = slots[i];
					slots[i] = slots[j];
					slots[j] = piece;
				}
			}
		} else {
			String[] pieces = puzzleData.split(",");
			for (int i = 0; i < count; i++) {
				slots[i] = Integer.parseInt(pieces[i].trim());
			}
		}
		sCurrentMat = new PuzzleMat(width, height, image, slots);
		return sCurrentMat;
	}

	public static PuzzleMat getCurrentMat() {
		return sCurrentMat;
	}

	private static boolean isInOrder(int[] slots) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != i) {
				return false;
			}
		}
		return true;
	}

	public int getColumns() {
		return mColumns;
	}

	public int getRows() {
		return mRows;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public int getSlotCount() {
		return mSlots.length;
	}

	public int getPieceAt(int slot) {
		return mSlots[slot];
	}

	/** A piece in its own slot stays there. */
	public boolean isInPlace(int slot) {
		return mSlots[slot] == slot;
	}

	/** Moves the piece of slot from into slot to, and the piece there into slot from. */
	public void movePiece(int from, int to) {
		int piece = mSlots[to];
		mSlots[to] = mSlots[from];
		mSlots[from] = piece;
	}

	/** Solved when every piece lies in its own slot. */
	public boolean isSolved() {
		return isInOrder(mSlots);
	}
}
