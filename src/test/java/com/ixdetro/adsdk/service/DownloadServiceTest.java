/*
 * Tests DownloadService in two cases. A file from the server is saved into a folder on external
 * storage, with statuses broadcast locally and an install screen started, and an unreachable URL
 * ends with the error status. setUp mounts storage and collects every broadcast status in order.
 * download starts the service by hand and waits for a success or error status.
 */
package com.ixdetro.adsdk.service;

import static com.ixdetro.adsdk.SdkTests.SERVER;
import static com.ixdetro.adsdk.SdkTests.app;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetro.adsdk.SdkTests;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Filled by the receiver in the order the broadcasts arrive.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTests.start();
        // Reports external storage as mounted so the service has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 9 is what gets recorded when a broadcast carries no status extra.
                statuses.add(intent.getIntExtra(DownloadService.STATUS, 9));
            }
        }, new IntentFilter(DownloadService.ACTION));
    }

    /** Asks for the download (a null name sets none), then runs the service Android would start. */
    private void download(String url, String fileName) throws Exception {
        DownloadService.Builder.create(url).setStoreDir("JDownload").setStoreFileName(fileName)
                .setIsSendBroadcast(true).build(app);
        // build only asks Android to start the service; Robolectric records that intent and does
        // not run it, so it is taken here.
        Intent intent = shadowOf(app).getNextStartedService();
        // Runs the service's create and then one start command with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Either end status stops the wait; waitFor fails after 5 s if neither comes.
        waitFor(() -> statuses.contains(DownloadService.UPDATE_SUCCESS_STATUS)
                || statuses.contains(DownloadService.UPDATE_ERROR_STATUS));
    }

    @Test
    public void downloadsIntoTheStoreFolderReportsProgressAndStartsTheInstall() throws Exception {
        download(SERVER + "/files/photoframes.apk", "photoframes.apk");
        File apk = new File(Environment.getExternalStorageDirectory(), "JDownload/photoframes.apk");
        assertEquals("stand-in apk: Photo Frames (com.example.photoframes)\n", new String(Files.readAllBytes(apk.toPath())));
        // The successful run broadcasts 0 twice and then 1; the error run below sends 0 and then
        // -1.
        assertEquals(asList(0, 0, 1), statuses);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install screen is asked to view the file as an Android package.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // without a file name the URL's is used (in this test: the install's file provider keeps its first folders)
        statuses.clear();
        download(SERVER + "/files/quicknotes.apk", null);
        assertEquals(asList(0, 0, 1), statuses);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "JDownload/quicknotes.apk").isFile());
    }

    @Test
    public void anUnreachableUrlSendsTheErrorStatus() throws Exception {
        download("http://127.0.0.1:1/photoframes.apk", "photoframes.apk");
        assertEquals(asList(0, -1), statuses);
        // After an error no install screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
