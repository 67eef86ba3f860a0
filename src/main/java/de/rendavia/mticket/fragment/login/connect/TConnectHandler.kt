/*
 * Sends a TConnect authorization request built from a server id and request code, and reports the
 * outcome to the given listener. On a successful response, the returned access token, email, first
 * name and last name are written to MobileShopSession before the listener's onSuccess runs.
 * Unsuccessful responses go to RequestHandler's own handling.
 */
package de.rendavia.mticket.fragment.login.connect

import android.content.Context
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.model.tconnect.TConnectAuthRequestBody
import de.rendavia.mticket.model.tconnect.TConnectAuthResponse
import de.rendavia.mticket.request.RequestHandler
import de.rendavia.mticket.request.RequestResultCallback
import de.rendavia.mticket.request.tconnect.TConnectAuthRequest
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.ticketkauf.service.RequestFailureInfo

class TConnectHandler {
    fun executeTConnectAuthorizeRequest(
        serverId: String,
        requestCode: String,
        context: Context,
        resultListener: RequestResultCallback<TConnectAuthResponse>
    ) {
        TConnectAuthRequestBody(serverId, requestCode).let { requestBody ->
            val request = TConnectAuthRequest(context, requestBody)
            // A fresh anonymous handler wraps resultListener on every call and is run under the
            // name "TConnectHandler".
            object : RequestHandler<TConnectAuthResponse>(resultListener) {
                override fun handleResult(result: RequestFailureInfo<TConnectAuthResponse>?) {
                    // On a null result, the lambda logs first and then requireNotNull throws
                    // IllegalArgumentException, so later steps never see null.
                    requireNotNull(result) {
                        LogCat.e("TConnectHandler", "TConnectAuthResponse == null")
                    }
                    // A failed exchange goes the handler's error way (resultListener.onError).
                    if (!result.getResponse().isSuccessful) {
                        super.handleResult(result)
                        return
                    }
                    // Stored before onSuccess so the listener already sees the updated session;
                    // every field is null when getResult() returns null.
                    MobileShopSession.setTConnectAccessToken(
                        context,
                        result.getResult()?.accessToken,
                        result.getResult()?.email,
                        result.getResult()?.firstName,
                        result.getResult()?.lastName
                    )

                    // onSuccess can still receive null here if the response succeeded but
                    // getResult() returned nothing.
                    resultListener.onSuccess(result.getResult())
                }
            }.executeWithName(request, "TConnectHandler")
        }
    }
}
