// Stand-in for the LINE SDK's LineApiClientBuilder: makes the LineApiClient of a LINE channel.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.internal.TokenStore;

public class LineApiClientBuilder {

    public LineApiClientBuilder(Context context, String channelId) {
        TokenStore.init(context);
    }

    public LineApiClient build() {
        return new LineApiClient();
    }
}
