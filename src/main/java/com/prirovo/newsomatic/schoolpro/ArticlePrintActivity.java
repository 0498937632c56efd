/*
 * Sends the article PDF named by the Intent's data Uri to the Android print framework from API 19,
 * and to an ACTION_VIEW viewer below it. printPdf wraps the file in a PdfDocumentAdapter. The
 * print service first asks that adapter for a layout. It then asks it to write, and the adapter
 * copies the file's bytes unchanged into the descriptor the service supplies.
 */
package com.prirovo.newsomatic.schoolpro;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the printed article's PDF, the Intent's file Uri, under its "title" extra. The PDF goes to
 * the system's print service, whose preview shows it and prints it; the Print button sends it
 * again. Before API 19, which has no print service, the PDF goes to a viewer app instead.
 */
public class ArticlePrintActivity extends BaseActivity {

	public static final String TAG = "ArticlePrintActivity";

	private Uri mPdfUri;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_print);

		// On the print path, printPdf opens this Uri's path as a local file, while the branch
		// below API 19 passes the Uri itself to the viewer.
		mPdfUri = getIntent().getData();
		// May be null when the extra is missing; the adapter then names the document after the
		// file.
		mTitle = getIntent().getStringExtra("title");

		((TextView) findViewById(R.id.print_title)).setText(mTitle);
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View printButton = findViewById(R.id.print_btn);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			printButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					printPdf();
				}
			});
			// Shown once, not again when the activity is recreated.
			if (savedInstanceState == null) {
				printPdf();
			}
		} else {
			printButton.setVisibility(View.GONE);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(mPdfUri, "application/pdf");
			try {
				startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void printPdf() {
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		// Passing null attributes leaves paper size and other settings to the print dialog; each
		// call opens a new job, so each button tap prints again.
		printManager.print(getString(R.string.app_name) + " Document", new PdfDocumentAdapter(new File(mPdfUri.getPath()), mTitle), null);
	}

	/**
	 * Hands the finished PDF file to the print service as it is.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	static class PdfDocumentAdapter extends PrintDocumentAdapter {

		private final File mFile;
		private final String mName;

		PdfDocumentAdapter(File file, String name) {
			mFile = file;
			mName = name;
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
				LayoutResultCallback callback, Bundle extras) {
			// A layout cancelled before it starts must report onLayoutCancelled and nothing else.
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}
			PrintDocumentInfo info = new PrintDocumentInfo.Builder(mName != null ? mName : mFile.getName())
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
			// The second argument is true only when the attributes changed, which asks the service
			// to call onWrite again. The page count is left unset, so the service works it out
			// from the PDF.
			callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
		}

		@Override
		public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
				WriteResultCallback callback) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(mFile);
				out = new FileOutputStream(destination.getFileDescriptor());
				byte[] buffer = new byte[8192];
				int read;
				// The copy stops when read returns -1 at end of file, or as soon as the job is
				// cancelled between 8 KB chunks.
				while ((read = in.read(buffer)) > 0 && !cancellationSignal.isCanceled()) {
					out.write(buffer, 0, read);
				}
				if (cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
				} else {
					// ALL_PAGES is reported whatever range was requested, since the whole file is
					// always copied.
					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
				}
			} catch (IOException e) {
				callback.onWriteFailed(e.getMessage());
			} finally {
				// A failure while closing is only logged, because a result callback has already
				// been sent by then.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
}
