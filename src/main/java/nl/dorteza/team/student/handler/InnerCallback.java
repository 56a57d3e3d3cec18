package nl.dorteza.team.student.handler;

import java.io.IOException;

import okhttp3.Response;

/**
 * Implementations receive the raw response. A thrown IOException is only printed by
 * CustomCallback.
 */
public interface InnerCallback {

    void onSuccess(Response response) throws IOException;

    void onError(Response response) throws IOException;

}
