package com.prisarex.thecove;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import core.AppPrefs;

import com.google.firebase.FirebaseApp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application subclass holding the stored token and one shared Retrofit client for the rest of the
 * app.
 */
public class CoveApplication extends Application {

    public String fcmToken = "";

    /**
     * Only a successful task with a result overwrites the field and the "FIREBASE_TOKEN"
     * preference; on failure the previously loaded value stays.
     */
    private void saveFcmToken(Task<GetTokenResult> task) {
        if (task.isSuccessful() && task.getResult()!=null) {
            fcmToken = task.getResult().getToken();
            AppPrefs.putString(CoveApplication.this, "FIREBASE_TOKEN", fcmToken);
        }
    }

    public Retrofit apiClient;

    /**
     * Built on first call and reused afterwards.
     */
    public Retrofit getApiClient() {
        if (apiClient==null){
            apiClient = new Retrofit.Builder()
                    .baseUrl("https://bv01.backend.example/v2/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return apiClient;
    }

    public void refreshToken(){
        try {
            fcmToken = AppPrefs.getString(CoveApplication.this, "FIREBASE_TOKEN");

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user!=null) {
                // Passing true forces a fresh token from the server; the listener fills the field
                // later, asynchronously.
                user.getIdToken(true).addOnCompleteListener(task -> saveFcmToken(task));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        refreshToken();

        getApiClient();
    }
}
