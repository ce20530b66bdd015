/*
 * Builds a multipart POST that replaces a prescription's file. The access token and id go in the
 * query string, and the file at mFilePath is attached as it is, without the resizing or EXIF
 * rotation that CreatePrescriptionMethod applies.
 */
package com.galrilix.galrilix.restservices.method.prescriptionmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

import java.io.File;

@SuppressWarnings("unused")
public class UpdatePrescriptionMethod extends BaseRestMethod {

    private String mId;
    private String mFilePath;

    public UpdatePrescriptionMethod(String id, String filePath) {
        super(ServerAPIFactory.UPDATE_MEDICINE_RECEIPT_URL);
        mId = id;
        mFilePath = filePath;
    }

    @Override
    public HttpRequest buildRequest() {
        // No existence check is made here; the path is first read when part attaches the file to
        // the request body.
        File file = new File(mFilePath);
        String url = HttpRequest.append(mUrl,
                "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken(),
                "id", mId);
        return newRequest(url, "POST")
                .part("file", file.getName(), "multipart/form-data", file);
    }
}
