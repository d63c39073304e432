package api;

import app.session.Reminder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Acknowledges a received message to the server; the token goes in the Authorization header. */
public interface AckApi {
    @POST
    Call<Void> ackMessage(@Url String url, @Header("Authorization") String token, @Body Reminder body);
}
