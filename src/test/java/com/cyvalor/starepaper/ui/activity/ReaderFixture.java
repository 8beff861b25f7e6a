package com.cyvalor.starepaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.PDFUtilities;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import retrofit2.Response;

/**
 * A signed-in reader with downloaded papers, as the download path leaves them: the PDF encrypted
 * to Interactive_pdf/&lt;id&gt;.sc, the paper's overlay files (stubs/server/data/papers/&lt;id&gt;)
 * beside it and a downloadedBook row. Opened through PDFUtilities.openMuPDF from the main screen.
 */
final class ReaderFixture {
    static final String DATE = "2021-06-01";
    static final String PAPER = "5001";

    private ReaderFixture() {
    }

    /** Signs in through the app's login call and keeps the session as LoginFragment does. */
    static void signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Response<com.cyvalor.starepaper.models.profile.login.ProfileLoginResponse> response = ApiClient.INSTANCE.dashboardInfo()
                .create(ApiServices.class).loginUser("mei.ling@example.com", "secret123", "device-1", "", "",
                        "phone", "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(), "robolectric")
                .execute();
        AppUtils.INSTANCE.setAuthHeader(response.headers());
        BaseActivity.currentUser = new LoginUser(context, response.body(), "secret123");
    }

    /** A downloaded paper of three pages; the overlay files are the server's for PAPER. */
    static Lots download(String id, String arrangeId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File book = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DATE + "/draft/" + id);
        Path overlays = Paths.get("stubs/server/data/papers", PAPER);
        try (Stream<Path> files = Files.walk(overlays)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = book.toPath().resolve(overlays.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File sc = new File(book, "Interactive_pdf/" + id + ".sc");
        sc.getParentFile().mkdirs();
        Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        try (PDDocument pdf = new PDDocument();
             OutputStream out = crypto.getCipherOutputStream(new FileOutputStream(sc), new Entity(DATE + id))) {
            for (int i = 0; i < 3; i++) pdf.addPage(new PDPage(PDRectangle.LETTER));
            pdf.save(out);
        }
        ContentValues row = new ContentValues();
        row.put("arrangeid", arrangeId);
        row.put("id", id);
        row.put("sku_id", "SKU" + id);
        row.put("title", "Morning Edition");
        row.put("item_date", DATE);
        row.put("section_name", "Main");
        row.put("userID", BaseActivity.currentUser.getUserID());
        DownloadedBookDB db = new DownloadedBookDB(context);
        db.getWritableDatabase().insert("downloadedBook", null, row);
        Cursor cursor = db.getBook(id);
        cursor.moveToFirst();
        return new Lots(cursor);
    }

    /** The intent the main screen's openMuPDF starts for the paper. */
    static Intent open(Lots lots) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started itself (the permission request)
        }
        PDFUtilities.openMuPDF(main, lots, true, false);
        return shadowOf(main).getNextStartedActivity();
    }

    static SinChewMuActivity reader(Lots lots) {
        Intent intent = open(lots);
        assertEquals(SinChewMuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SinChewMuActivity.class, intent).setup().get();
    }
}
