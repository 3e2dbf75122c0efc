package com.solviria.adisales.api.gamification;

/**
 * Callbacks of GamificationApiManager, called on the main thread.
 */
public class GamificationApiResponseListeners {

    public interface onSuccessListener<T> {
        void onResponse(T response);
    }

    public interface onFailureListener<T> {
        void onResponse(T error);
    }
}
