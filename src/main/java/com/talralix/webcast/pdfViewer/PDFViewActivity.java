/*
 * Shows a PDF one page at a time. Each PDF operation runs in order on a single worker thread, and
 * each view change is posted back to the main thread. open loads the document and the saved page
 * from the database. It clamps that page and posts the page count and the first showPage. showPage
 * updates the controls at once, queues the render, and shows the bitmap only if that page is still
 * current. It then stores the page as the last one read. onDestroy queues the close behind any
 * pending renders.
 */
package com.talralix.webcast.pdfViewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.drabenex.db.DatabaseHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the decrypted copy of a satsang's PDF one page at a time and keeps the last page read in
 * wbcst_satsang_list.pdfPageRead. The caller deletes the copy when this screen returns.
 */
public class PDFViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PDFViewActivity";
    // One worker thread: the document is opened, rendered and closed in order.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so runnables posted from the worker can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PDDocument document;
    private PDFRenderer renderer;
    private Dao<wbcst_satsang_list, Integer> dao;
    /**
     * page is the zero-based index of the current page. pageCount stays 0 until open succeeds,
     * which keeps both buttons disabled: page > 0 is false and page < -1 is false.
     */
    private int satsangId, page, pageCount;
    private ImageView ivPage;
    private TextView tvPageNumber;
    private Button btnPrev, btnNext;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pdf_view;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("pdfFilePath");
        satsangId = getIntent().getIntExtra("satsang_id", 0);
        ((TextView) findViewById(R.id.pdf_title)).setText(getIntent().getStringExtra("pdfName"));
        ((TextView) findViewById(R.id.pdf_duration)).setText(getString(R.string.pdf_duration, getIntent().getStringExtra("duration")));
        ivPage = (ImageView) findViewById(R.id.pdf_page);
        tvPageNumber = (TextView) findViewById(R.id.pdf_page_number);
        btnPrev = (Button) findViewById(R.id.pdf_prev);
        btnNext = (Button) findViewById(R.id.pdf_next);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Runs before the document loads: the label is blank and both buttons stay disabled.
        updateControls();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                open(path);
            }
        });
    }

    private void open(String path) {
        int start = 0;
        try {
            PDFBoxResourceLoader.init(getApplicationContext());
            document = PDDocument.load(new File(path));
            renderer = new PDFRenderer(document);
            dao = DatabaseHelper.getHelper(getApplicationContext(), null, null).getApplicationDao(wbcst_satsang_list.class);
            // When no row has this id, start stays 0 and reading begins at the first page.
            wbcst_satsang_list satsang = dao.queryForId(satsangId);
            if (satsang != null) {
                start = satsang.getPdfPageRead();
            }
        } catch (Exception e) {
            Log.e(TAG, "open: " + path, e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PDFViewActivity.this, R.string.pdf_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            return;
        }
        final int count = document.getNumberOfPages();
        // Clamps the saved page into range. A saved 12 in a 10-page file gives min(12, 9) = 9.
        // With 0 pages, min gives -1 and max brings it back to 0.
        final int first = Math.max(0, Math.min(start, count - 1));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // pageCount is set only on the main thread, where updateControls and onClick read
                // it.
                pageCount = count;
                showPage(first);
            }
        });
    }

    private void showPage(final int index) {
        // Setting page before the render lets the label and buttons show the new page at once.
        page = index;
        updateControls();
        // Read on the main thread and captured for the worker.
        final float width = getResources().getDisplayMetrics().widthPixels;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The scale fits the page to the screen width. A 1080 px screen and a
                    // 540-unit-wide crop box give a scale of 2.
                    final Bitmap bitmap = renderer.renderImage(index, width / document.getPage(index).getCropBox().getWidth());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops a render that finished after the user had moved to another
                            // page.
                            if (page == index) {
                                ivPage.setImageBitmap(bitmap);
                            }
                        }
                    });
                    // Stores the zero-based index, and only after the render succeeded. The next
                    // open resumes at this page.
                    dao.updateRaw("update wbcst_satsang_list set pdfPageRead=? where satsang_id=?",
                            String.valueOf(index), String.valueOf(satsangId));
                } catch (Exception e) {
                    Log.e(TAG, "showPage: " + index, e);
                }
            }
        });
    }

    private void updateControls() {
        // The label is one-based, so index 0 of 10 pages is shown with 1 and 10.
        tvPageNumber.setText(pageCount > 0 ? getString(R.string.pdf_page_of, page + 1, pageCount) : "");
        btnPrev.setEnabled(page > 0);
        btnNext.setEnabled(page < pageCount - 1);
    }

    @Override
    public void onClick(View v) {
        // The same bounds as the buttons' enabled state, so a stray click cannot go out of range.
        if (v.getId() == R.id.pdf_prev && page > 0) {
            showPage(page - 1);
        } else if (v.getId() == R.id.pdf_next && page < pageCount - 1) {
            showPage(page + 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending posts so that none already queued can touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        // On the single worker this close runs after every render already queued. shutdown still
        // lets those queued tasks finish.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (document != null) {
                        document.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "close", e);
                }
            }
        });
        worker.shutdown();
        super.onDestroy();
    }
}
