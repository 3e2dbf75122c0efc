package com.solviria.adisales.api.offlinedatasync;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.solviria.adisales.api.gamification.GamificationApiManager;
import com.solviria.adisales.api.gamification.GamificationApiResponseListeners;
import com.solviria.adisales.api.gamification.model.AchievementData;
import com.solviria.adisales.utils.MySharedPreferences;

import java.util.ArrayList;

/**
 * Resends the QR texts queued offline to the gamification API, 50 points each as AddContactFragment
 * sends them, and drops the sent ones from the queue. Nothing is sent without a gamification user.
 */
public class OfflineDataSyncJobService extends JobService {

    private int pending;
    private final ArrayList<String> sent = new ArrayList<>();

    /**
     * Returns true while sends are pending; jobFinished follows once all are answered.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        final MySharedPreferences prefs = MySharedPreferences.getInstance(this);
        ArrayList<String> queued = prefs.getOfflineDataList();
        String userId = prefs.getGamificationUserId();
        if (queued.isEmpty() || userId == null)
            return false;
        pending = queued.size();
        for (final String qrText : queued) {
            AchievementData achievementData = new AchievementData();
            achievementData.setPoints(50.0);
            achievementData.setQrText(qrText);
            achievementData.setQrCode("unknown");
            achievementData.setUserId(userId);
            GamificationApiManager.sendAchievementOrContact(this, achievementData, new GamificationApiResponseListeners.onSuccessListener<String>() {
                @Override
                public void onResponse(String response) {
                    sent.add(qrText);
                    answered(prefs, params);
                }
            }, new GamificationApiResponseListeners.onFailureListener<String>() {
                @Override
                public void onResponse(String error) {
                    answered(prefs, params);
                }
            });
        }
        return true;
    }

    /**
     * The queue is reread at the end, so texts queued meanwhile stay in it.
     */
    private void answered(MySharedPreferences prefs, JobParameters params) {
        if (--pending > 0)
            return;
        ArrayList<String> left = prefs.getOfflineDataList();
        for (String qrText : sent)
            left.remove(qrText);
        prefs.setOfflineDataList(left);
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
