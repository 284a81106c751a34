// Stand-in for com.telmera.mavi.network.MaviResponse of the maker's Mavi version library (not served);
// written from its callers: the version service's answer (status 1 ok, 2 new version, 3 near end of life,
// 4 end of life, 5 offline; 0 = no answer yet) with the texts the screens show. Parcelable, as it travels
// in intents.
package com.telmera.mavi.network;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MaviResponse implements Parcelable {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_NEW_VERSION = 2;
    public static final int STATUS_NEAR_EOL = 3;
    public static final int STATUS_EOL = 4;
    public static final int STATUS_OFFLINE = 5;

    private final int status;
    private final String title;
    private final String message;
    private final String storeUrl;
    private final String latestVersion;

    public MaviResponse(int status, String title, String message, String storeUrl, String latestVersion) {
        this.status = status;
        this.title = title;
        this.message = message;
        this.storeUrl = storeUrl;
        this.latestVersion = latestVersion;
    }

    /** Reads the service's JSON; a missing or non-numeric "status" throws JSONException. */
    public static MaviResponse fromJson(JSONObject json) throws JSONException {
        return new MaviResponse(json.getInt("status"),
                json.optString("title", ""),
                json.optString("message", ""),
                json.optString("storeUrl", ""),
                json.optString("latestVersion", ""));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("title", title);
            json.put("message", message);
            json.put("storeUrl", storeUrl);
            json.put("latestVersion", latestVersion);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    protected MaviResponse(Parcel in) {
        status = in.readInt();
        title = in.readString();
        message = in.readString();
        storeUrl = in.readString();
        latestVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(storeUrl);
        dest.writeString(latestVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MaviResponse> CREATOR = new Creator<MaviResponse>() {
        @Override
        public MaviResponse createFromParcel(Parcel in) {
            return new MaviResponse(in);
        }

        @Override
        public MaviResponse[] newArray(int size) {
            return new MaviResponse[size];
        }
    };
}
