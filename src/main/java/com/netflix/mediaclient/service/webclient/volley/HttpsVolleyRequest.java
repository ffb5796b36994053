package com.netflix.mediaclient.service.webclient.volley;

import android.content.Context;

import com.netflix.android.volley.NetworkResponse;
import com.netflix.android.volley.Request;
import com.netflix.android.volley.Response;
import com.netflix.android.volley.VolleyError;
import com.netflix.mediaclient.servicemgr.NetflixDataRequest;
import com.netflix.mediaclient.util.NetworkErrorMapper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.drm.widevine.MslEnvironment;
import app.status.ErrorStatus;

/**
 * A request posted over plain HTTPS through Volley. The URL is set once the endpoint is known; the body
 * comes back as text; a failure reaches {@link #onFailure} as the status {@link NetworkErrorMapper} gives it.
 */
public abstract class HttpsVolleyRequest<T> extends Request<T> implements NetflixDataRequest {
    public final Context context;
    public String url;
    public int hostHashCode;

    public HttpsVolleyRequest(Context context) {
        super(Method.POST, null, null);
        this.context = context;
    }

    /** Sets the URL for the server environment in use. */
    public abstract void setup(MslEnvironment environment);

    public abstract void onResponse(T response);

    public abstract void onSuccess(T response);

    public abstract void onFailure(ErrorStatus error);

    public abstract Object getDataSource();

    public abstract byte[] getBodyBytes();

    public abstract String getBodyType();

    public abstract String getContentType();

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return getBodyType();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return new Response<>((T) new String(response.data, StandardCharsets.UTF_8), null);
    }

    @Override
    protected void deliverResponse(T response) {
        onResponse(response);
        onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        onFailure(NetworkErrorMapper.mapError(error));
    }
}
