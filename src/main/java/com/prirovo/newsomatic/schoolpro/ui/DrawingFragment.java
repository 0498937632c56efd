/*
 * Lets a child draw on a DrawView, choose one of five tools and six colours, undo strokes, and
 * submit the picture. onActivityCreated wires every button to onClick, which sends each id to
 * undo, send, close, selectTool or selectColor. The chosen tool and colour button ids are kept in
 * fields and in the saved state. Send checks that something is drawn, asks for confirmation in a
 * dialog, then runs SendDrawingTask. The task renders the view to a bitmap on the UI thread,
 * writes or posts a JPEG in the background, and then reports the result and finishes the activity.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.prirovo.newsomatic.schoolpro.BaseActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.utils.FileStorage;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.DrawView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The drawing screen around DrawView: the tools, the colours, undo, and send. When login was
 * skipped a sent drawing is kept as a .jpg in FileStorage.LOCATION (the skipped user's "My
 * drawings"); a logged-in user's drawing goes to the server with the edition and article it was
 * drawn for.
 */
@SuppressWarnings("deprecation")
public class DrawingFragment extends BaseFragment implements View.OnClickListener, APIConstants {

	public static final String TAG = "DrawingFragment";

	private static final String API_URL = "https://api.kidsnews.example/dynamicv2/content";

	/**
	 * Parallel to TOOLS: the button at index i selects the tool at index i, so both arrays must
	 * keep the same length and order.
	 */
	private static final int[] TOOL_BUTTONS = { R.id.btn_pencil, R.id.btn_brush,
			R.id.btn_marker, R.id.btn_eraser, R.id.btn_paint_bucket };
	private static final DrawView.DrawingObject[] TOOLS = { DrawView.DrawingObject.PENCIL,
			DrawView.DrawingObject.BRUSH, DrawView.DrawingObject.MARKER,
			DrawView.DrawingObject.ERASOR, DrawView.DrawingObject.PAINT_BUCKET };

	/**
	 * Parallel to COLORS, index for index, the same way TOOL_BUTTONS pairs with TOOLS.
	 */
	private static final int[] COLOR_BUTTONS = { R.id.color_black, R.id.color_blue,
			R.id.color_green, R.id.color_orange, R.id.color_red, R.id.color_yellow };
	private static final int[] COLORS = { R.color.games_draw_black, R.color.games_draw_blue,
			R.color.games_draw_green, R.color.games_draw_orange, R.color.games_draw_red,
			R.color.games_draw_yellow };

	private DrawView mDrawView;
	/**
	 * Holds button ids, not tools or colours; these defaults apply on a fresh screen, and a
	 * restored state overrides them.
	 */
	private int mToolButton = R.id.btn_pencil;
	private int mColorButton = R.id.color_black;
	/**
	 * Shared with SendDrawingTask, which shows it in onPreExecute and closes it in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * SendDrawingTask reads two arguments from this bundle: "article_index" (an int, -1 when there
	 * is no article) and "edition_id" (a string).
	 */
	public static DrawingFragment getInstance(Bundle args) {
		DrawingFragment fragment = new DrawingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_drawing, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDrawView = (DrawView) getView().findViewById(R.id.drawView);
		// DrawView is a SurfaceView, which skips onDraw unless told otherwise
		mDrawView.setWillNotDraw(false);
		mDrawView.setDrawingFragment(this);

		View undo = getView().findViewById(R.id.btn_undo);
		undo.setOnClickListener(this);
		mDrawView.setUndoButton(undo);

		for (int id : TOOL_BUTTONS) {
			getView().findViewById(id).setOnClickListener(this);
		}
		for (int id : COLOR_BUTTONS) {
			getView().findViewById(id).setOnClickListener(this);
		}
		getView().findViewById(R.id.btn_send).setOnClickListener(this);
		getView().findViewById(R.id.close_btn).setOnClickListener(this);

		// A restored bundle without these keys falls back to the current defaults.
		if (savedInstanceState != null) {
			mToolButton = savedInstanceState.getInt("tool", mToolButton);
			mColorButton = savedInstanceState.getInt("color", mColorButton);
		} else {
			// On a fresh screen there is nothing to undo, so undo starts disabled; after a restore
			// its state is left as it is.
			undo.setEnabled(false);
		}
		// DrawView restores its own tool and colour after this; these calls set the same ones
		selectColor(mColorButton);
		selectTool(mToolButton);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tool", mToolButton);
		outState.putInt("color", mColorButton);
	}

	/**
	 * Marks only the matching button as selected and gives DrawView the tool at the same index. An
	 * id not in TOOL_BUTTONS deselects every tool button and leaves DrawView's tool unchanged, but
	 * it is still stored.
	 */
	private void selectTool(int buttonId) {
		for (int i = 0; i < TOOL_BUTTONS.length; i++) {
			boolean selected = TOOL_BUTTONS[i] == buttonId;
			getView().findViewById(TOOL_BUTTONS[i]).setSelected(selected);
			if (selected) {
				mDrawView.setDrawingObject(TOOLS[i]);
			}
		}
		mToolButton = buttonId;
	}

	/**
	 * Works like selectTool; the colour resource is resolved to an ARGB value before it is passed
	 * to DrawView.
	 */
	private void selectColor(int buttonId) {
		for (int i = 0; i < COLOR_BUTTONS.length; i++) {
			boolean selected = COLOR_BUTTONS[i] == buttonId;
			getView().findViewById(COLOR_BUTTONS[i]).setSelected(selected);
			if (selected) {
				mDrawView.setDrawingColor(getResources().getColor(COLORS[i]));
			}
		}
		mColorButton = buttonId;
	}

	@Override
	public void onClick(View v) {
		// Undo, send and close are matched first. Any other id is checked against both button
		// lists, so an id in neither list does nothing.
		int id = v.getId();
		if (id == R.id.btn_undo) {
			mDrawView.undoDrawingOperation();
		} else if (id == R.id.btn_send) {
			// An empty canvas never opens the confirmation dialog; a toast is shown instead.
			if (mDrawView.isDrawSomething()) {
				askToSend();
			} else {
				Toast.makeText(getActivity(), R.string.games_drawing_empty, Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.close_btn) {
			// Closing finishes the whole activity, and the drawing is neither saved nor sent.
			getActivity().finish();
		} else {
			for (int toolId : TOOL_BUTTONS) {
				if (toolId == id) {
					selectTool(id);
				}
			}
			for (int colorId : COLOR_BUTTONS) {
				if (colorId == id) {
					selectColor(id);
				}
			}
		}
	}

	/**
	 * Yes dismisses the dialog before it starts the task, and every tap on yes starts a new
	 * SendDrawingTask. No only dismisses the dialog.
	 */
	private void askToSend() {
		final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_send_draw);
		dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				new SendDrawingTask().execute();
			}
		});
		dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Saves the drawing as a .jpg when login was skipped, else posts it. Result: 0 done, 1 the
	 * file could not be written, 2 the post failed.
	 */
	private class SendDrawingTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Filled on the UI thread in onPreExecute and read only in doInBackground.
		 */
		private Bitmap mBitmap;
		/**
		 * Set only when the server answers with STATUS_OK; it tells onPostExecute whether a result
		 * of 0 means the drawing was sent or saved.
		 */
		private boolean mPosted;

		@Override
		protected void onPreExecute() {
			// the picture is taken from the view on the UI thread
			mBitmap = Bitmap.createBitmap(mDrawView.getWidth(), mDrawView.getHeight(),
					Bitmap.Config.ARGB_8888);
			// The bitmap has the view's pixel size, and DrawView's own onDraw paints the current
			// strokes into it.
			mDrawView.onDraw(new Canvas(mBitmap));
			mProgressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.message_wait_submitting_drawing));
			// The dialog cannot be cancelled by the user; only onPostExecute closes it.
			mProgressDialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			// JPEG at quality 90. The same bytes are either written to disk or Base64-encoded for
			// the post.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
			byte[] bytes = jpg.toByteArray();
			String token = PrefrenceUtils.getLoginToken();
			// A skipped login, or a missing or empty token, saves the file locally; only a
			// non-empty token with skip off reaches the server.
			if (PrefrenceUtils.isSkipped() || token == null || token.length() == 0) {
				try {
					File folder = new File(FileStorage.LOCATION);
					// If the folder cannot be made, the FileOutputStream constructor throws an
					// IOException and the task returns 1.
					folder.mkdirs();
					// The name carries System.currentTimeMillis(), so each save writes a new file
					// unless two saves fall in the same millisecond.
					FileOutputStream out = new FileOutputStream(new File(folder,
							"drawing_" + System.currentTimeMillis() + ".jpg"));
					out.write(bytes);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					return 1;
				}
				return 0;
			}
			// -1 when the argument is absent; it selects the endpoint below and is also sent as
			// the article part.
			int article = getArguments().getInt("article_index", -1);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// a drawing for no article goes to the edition's drawing contest
				HttpPost httppost = new HttpPost(API_URL
						+ (article == -1 ? NewsApiTypes.DRAWING_SUBMIT : NewsApiTypes.SEND_DRAWING).url);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("token", new StringBody(token));
				// String concatenation turns a missing edition_id into the text "null" instead of
				// throwing.
				entity.addPart("edition", new StringBody("" + getArguments().getString("edition_id")));
				entity.addPart("article", new StringBody("" + article));
				// The JPEG is sent as a Base64 text part, not as a file part.
				entity.addPart("drawing", new StringBody(Base64.encodeToString(bytes, Base64.DEFAULT)));
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				String resp = EntityUtils.toString(response.getEntity());
				Log.e("String", resp);
				// Any status other than STATUS_OK counts as a failed post, the same as an
				// IOException.
				if (response.getStatusLine().getStatusCode() != STATUS_OK) {
					return 2;
				}
				mPosted = true;
			} catch (IOException e) {
				e.printStackTrace();
				return 2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog is closed before the activity check, so it is closed even when
			// the fragment has been detached.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The fragment may have been detached while the task ran; with no activity there is
			// nothing to alert, toast or finish.
			if (getActivity() == null) {
				return;
			}
			// For example, a result of 2 shows the network alert and keeps the drawing on screen,
			// while 0 toasts "sent" or "saved" and closes the activity.
			switch (result) {
			case 1:
				((BaseActivity) getActivity()).ExceptionAlert(getString(R.string.error),
						getString(R.string.games_drawing_not_saved));
				break;
			case 2:
				((BaseActivity) getActivity()).ExceptionAlert(getString(R.string.network_error),
						getString(R.string.low_network_error));
				break;
			default:
				Toast.makeText(getActivity(), mPosted ? R.string.games_drawing_sent
						: R.string.games_drawing_saved, Toast.LENGTH_SHORT).show();
				getActivity().finish();
				break;
			}
		}
	}
}
