package nl.dorteza.team.student.handler;

import java.io.IOException;

import okhttp3.Response;

/**
 * Implementations receive the raw response. CustomCallback handles a thrown IOException as a
 * failed request.
 */
public interface InnerCallback {

    void onSuccess(Response response) throws IOException;

    void onError(Response response) throws IOException;

}
