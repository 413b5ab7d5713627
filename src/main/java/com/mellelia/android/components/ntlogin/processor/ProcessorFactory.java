/*
 * Maps a numeric request id from GlobalConstant.ResourceUniqueNumber to the processor that
 * performs that request, with one overload per argument shape: form parameters, a raw entity with
 * content type, or headers plus entity. Each id is handled by only one overload. Passing it to
 * another overload, or passing an id none of them handles (such as REQUEST_MODIFY_PASSWORD or
 * REQUEST_COLLECT_COMMODITIES), returns null, so callers must check the result before calling
 * process. The callback and representation class go unchanged to the chosen processor.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ProcessorFactory {
    /**
     * Overload for requests described by RequestParams: user-profile fetch, location lookup and
     * image upload. For example, which = 18 returns a RequestLocationProcessor, while which = 2
     * returns null here because the token request is built only by the entity overload.
     */
    public static<T> AbsProcessor getAbsProcessor(final Context context,RequestParams params, int which,
                                                       final ProcessorCallback<T> callback,Class<T> resourceRepresentationClass) {

        switch (which) {
            case GlobalConstant.ResourceUniqueNumber.REQUEST_GET_USER_PROFILE:
                return new GetUserProfileProcessor(context,params,callback,resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_LOCATION:
                return new RequestLocationProcessor(context,params,callback,resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_UPLOAD_IMAGE:
                return new UploadImageProcessor(context,params,callback,resourceRepresentationClass);
            default:
                return null;
        }
    }

    /**
     * Overload for requests whose body is a prepared HttpEntity plus content type: registration,
     * password token, forgot password and third-party token.
     */
    public static<T> AbsProcessor getAbsProcessor(final Context context,HttpEntity entity,
                                                  String contentType,  int which,
                                                  final ProcessorCallback<T> callback,Class<T> resourceRepresentationClass) {

        switch (which) {
            case GlobalConstant.ResourceUniqueNumber.REQUEST_REGISTER:
                return new RegisterProcessor(context,entity,contentType,callback,resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_TOKEN:
                return new TokenProcessor(context,entity,contentType,callback,resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_FORGOT_PASSWORD:
                return new ForgotPasswordProcessor(context, entity, contentType, callback, resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_TOKEN_THRID_PARTY:
                return new TokenThirdPartyProcessor(context,entity,contentType,callback,resourceRepresentationClass);
            default:
                return null;
        }
    }

    /**
     * Overload for requests that also carry headers: completing and modifying the profile, binding
     * and unbinding third-party accounts, and fetching the account.
     */
    public static<T> AbsProcessor getAbsProcessor(final Context context,Header headers[],HttpEntity entity,
                                                  String contentType,  int which,
                                                  final ProcessorCallback<T> callback,Class<T> resourceRepresentationClass) {
        switch (which) {
            case GlobalConstant.ResourceUniqueNumber.REQUEST_COMPLETE_USER_PROFILE:
                return new CompleteUserProfileProcessor(context,headers,entity,contentType,callback,resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_MODIFY_USER_PROFILE:
                return new ModifyUserProfileProcessor(context,headers,entity,contentType,callback,resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_BINDING_THIRD_PARTY_ACCOUNTS:
                return new BindThirdPartyAccountProcessor(context, headers, entity, contentType, callback, resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_UNBINDING_THIRD_PARTY_ACCOUNTS:
                return new UnBindThirdPartyAccountProcessor(context, headers, entity, contentType, callback, resourceRepresentationClass);
            case GlobalConstant.ResourceUniqueNumber.REQUEST_GET_USER_ACCOUNT:
                // The account fetch discards the supplied entity and content type and passes null
                // for both, so only the headers reach that processor.
                return new GetUserAccountProcessor(context,headers,null,null,callback,resourceRepresentationClass);
            default:
                return null;
        }
    }
}
