/*
 * Fetches info for several users at once. It joins their ids with commas onto the end of the base
 * URL, then adds the access token.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

public class GetUserInfoByIdsMethod extends BaseRestMethod {
    private String[] mIds;

    public GetUserInfoByIdsMethod(String[] ids) {
        super(ServerAPIFactory.GET_USER_INFO_BY_IDS_URL);
        mIds = ids;
    }

    @Override
    public HttpRequest buildRequest() {
        // get url
        String url = mUrl;
        // For ids {"4","7","9"}, this appends "4,7,9" with no comma after the last id. An empty
        // array leaves mUrl unchanged.
        for(int i=0; i<mIds.length; ++i) {
            if(i == (mIds.length-1)) {
                url += mIds[i];
            } else {
                url += mIds[i] + ",";
            }
        }
        // Added after the id list so that the token lands in the query, not in the path.
        url = HttpRequest.append(url, "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
        HttpRequest request = new HttpRequest(url, "GET");

        return request;
    }
}
