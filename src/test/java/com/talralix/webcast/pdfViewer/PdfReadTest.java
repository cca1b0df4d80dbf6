/*
 * Reads a PDF in the app's viewer after placing it as a download would. The test fetches the file
 * from the server, stores it under the app's folder, runs Utils.encrypt on it and sets the
 * database rows. Opening the viewer creates a decrypted copy beside the stored file, which is
 * removed on leaving, and the viewer reopens at the page last shown. Without a stored file the
 * read shows a download error. Native graphics mode lets the viewer draw pages into its ImageView.
 */
package com.talralix.webcast.pdfViewer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.drabenex.db.DatabaseHelper;
import com.talralix.webcast.R;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;
import com.talralix.webcast.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Read a downloaded PDF of a sample satsang (The First Light, PDF media 10114, one part of three pages). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReadTest {
    /**
     * Also gives the satsang id in the encoded file name by integer division: 10114 / 10 = 1011.
     */
    private static final int MEDIA = 10114;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readNextLeaveReadAgainAtThatPage() throws Exception {
        // The event screen is opened before the rows are changed, so the satsang screen is reached
        // again afterwards and reads the new state.
        Host host = eventDetail();
        String path = downloaded(true);
        host.back().tap("Morning Light Series").tap("The First Light").tap("btn_pdf_read");
        assertEquals(PDFViewActivity.class, host.activity().getClass());
        assertTrue(drawn(host).contains("Page 1 of 3"));
        // Reading leaves a decrypted copy beside the stored file, with "dec" added to its path.
        assertTrue(new File(path + "dec").exists());
        assertTrue(host.tap("Next").screen().contains("Page 2 of 3"));
        host.back();
        // Leaving the viewer deletes that copy.
        assertFalse(new File(path + "dec").exists());
        host.tap("The First Light").tap("btn_pdf_read");
        // Reopening starts at page 2, where the reader left off.
        assertTrue(drawn(host).contains("Page 2 of 3"));
    }

    @Test
    public void readWithoutStoredFileShowsError() throws Exception {
        Host host = eventDetail();
        // Status 14 with no stored file behind it is what leads to the error.
        downloaded(false);
        host.back().tap("Morning Light Series").tap("The First Light").tap("btn_pdf_read");
        assertTrue(host.screen().contains("Error in downloading,Please try to download again"));
    }

    /** The viewer's screen once its page is drawn (the renderer works on its own thread, reading font files). */
    private static String drawn(Host host) throws InterruptedException {
        ImageView page = host.activity().findViewById(R.id.pdf_page);
        // Polls up to 100 times, 100 ms apart (about ten seconds), letting queued work run each
        // time until the renderer sets a drawable.
        for (int i = 0; i < 100 && page.getDrawable() == null; i++) {
            Thread.sleep(100);
            host.settle();
        }
        assertNotNull(page.getDrawable());
        return host.screen();
    }

    private static Host eventDetail() {
        return new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login").tap("Morning Light Series");
    }

    /** What the PDF download leaves (the part's file stored without its %PDF header, part flags, status 14), or the status alone. */
    private static String downloaded(boolean withFile) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Writes through the app's own DatabaseHelper.
        SQLiteDatabase db = DatabaseHelper.getHelper(ctx, null, null).getWritableDatabase();
        // Status 14 is what a finished PDF download leaves.
        db.execSQL("update wbcst_satsang_media_details set download_status=14 where media_id=?", new Object[]{MEDIA});
        if (!withFile) {
            return null;
        }
        // The path is built the way the app names a PDF part: kind, satsang id, media id and part
        // 1, in the Sadguru Enlightens folder.
        String path = SEFileManager.getInstance(ctx).getFilePath(Utils.getEncodedFileName("pdf", MEDIA / 10, MEDIA, 1), "Sadguru Enlightens");
        try (InputStream in = new URL("https://www.webcast.example/media/" + MEDIA + "/1.pdf?deviceid=-1").openStream()) {
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }
        // Utils.encrypt is applied to the stored file, which the viewer then has to decrypt.
        Utils.encrypt(path);
        // Marks every part row of this media as downloaded at that path.
        db.execSQL("update part_details set path_to_localfile=?, flg_is_downloaded=1 where media_id=?", new Object[]{path, MEDIA});
        return path;
    }
}
