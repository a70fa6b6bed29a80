/*
 * The app's network layer reaches the server replacement that TestBase starts, and the server
 * turns away an unknown token. A placeholder: the area tests cover this path and replace it.
 */
package com.fenvilio.daydayup;

import static org.junit.Assert.assertEquals;

import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper;

import org.junit.Test;

public class ServerWiringTest extends TestBase {
    @Test
    public void unknownTokenIsTurnedAway() throws Exception {
        ResponseData<CurrentUser> answer = HttpRequestHelper.getInstance().getApiServes().getUserInfo("no-such-token").execute().body();
        assertEquals("fail", answer.getStatus());
    }
}
