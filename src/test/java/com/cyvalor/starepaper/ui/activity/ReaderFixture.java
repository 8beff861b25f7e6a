package com.cyvalor.starepaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.store.StoreScreens;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.PDFUtilities;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/**
 * A signed-in reader with papers downloaded through the store (the PDF encrypted to
 * Interactive_pdf/&lt;id&gt;.sc, the overlay files beside it, a downloadedBook row), opened through
 * PDFUtilities.openMuPDF from the main screen.
 */
final class ReaderFixture {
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

    /** Downloads today's papers through the store's grid; returns the first one's library row. */
    static Lots download(String... ids) {
        MainActivity main = StoreScreens.openStore();
        for (String id : ids) {
            StoreScreens.download(main, id);
        }
        Cursor cursor = DownloadedBookDB.getInstance(RuntimeEnvironment.getApplication()).getBook(ids[0]);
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
