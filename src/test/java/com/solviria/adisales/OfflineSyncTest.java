/*
 * Tests the background job that resends queued QR texts to the gamification API. runSyncJob
 * creates the job service, calls onStartJob directly and waits until its shadow reports the job
 * finished. One test queues two texts and checks that the queue empties and the score rises. The
 * other makes a scan fail while the server is down, runs the job offline to show the text is kept,
 * then restarts the server and runs the job again.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.api.offlinedatasync.OfflineDataSyncJobService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Offline sync (job 14): queued QR texts resent to the gamification API, the sent ones dropped. */
public class OfflineSyncTest extends AppTestBase {

    /**
     * The user's id on the gamification server: email, first name and last name joined by commas.
     */
    private static final String ALICE = "alice@example.com,Alice,Archer";

    /** Runs the job as the scheduler would (its parameters are only handed back) until it finishes. */
    private static void runSyncJob() {
        final OfflineDataSyncJobService job = Robolectric.buildService(OfflineDataSyncJobService.class).create().get();
        // true means the job continues asynchronously, so finishing has to be awaited separately.
        assertTrue(job.onStartJob(null));
        waitFor(() -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void queuedTextsAreSentAndDropped() {
        logInAlice();
        MainActivity main = startMain();
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo scheduled = scheduler.getPendingJob(1999);
        assertEquals(OfflineDataSyncJobService.class.getName(), scheduled.getService().getClassName());

        prefs().addOfflineDataList("jane,doe,jane@example.com,Germany");
        prefs().addOfflineDataList("john,smith,john@example.com,Spain");
        runSyncJob();
        assertTrue(prefs().getOfflineDataList().isEmpty());
        // Starting from 40 points, two synced texts give 140, so each synced text adds 50.
        assertEquals(140, server.score(ALICE), 0);
    }

    @Test
    public void aScanThatFailsIsQueuedKeptWhileOfflineAndSyncedLater() throws Exception {
        logInAlice();
        MainActivity main = startMain();
        server.stop();
        String text = "jane,doe,jane@example.com,Germany,example.com";
        ScanTest.scan(ScanTest.openScanner(main), text);
        ScanTest.confirm();
        waitFor(() -> !prefs().getOfflineDataList().isEmpty());
        // The failed scan's text is queued exactly as scanned.
        assertEquals(Collections.singletonList(text), prefs().getOfflineDataList());

        runSyncJob();
        // With the server still down, the job keeps the text queued.
        assertEquals(Collections.singletonList(text), prefs().getOfflineDataList());

        server = StandInServer.start();
        // The restarted server has a new URL, which is set as the adisales.server system property
        // before the next run.
        System.setProperty("adisales.server", server.url());
        runSyncJob();
        assertTrue(prefs().getOfflineDataList().isEmpty());
        // 40 starting points plus 50 for the one synced text gives 90.
        assertEquals(90, server.score(ALICE), 0);
    }
}
