/*
 * Maps integer type codes to processor instances, choosing both the class and which of the
 * caller's arguments it receives. The getAbsProcessor that takes RequestParams covers the
 * store-server codes. getTBProcessor covers the Taobao codes in the 512–529 range, and the
 * overload with headers and an entity covers the two batch codes. Each method starts from null and
 * returns null for any code its switch does not list, so callers must check the result before
 * calling process.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ProcessorFactory {
    /**
     * Codes handled here run from 256 to 297 with gaps. For example, 266 or 285 match no case and
     * return null, and 295 or 296 also return null here because only the entity overload builds
     * those.
     */
    public static <T> AbsProcessor getAbsProcessor(Context context, RequestParams requestParams, int type, ProcessorCallback<T> callback, Class<T> tClass) {
        AbsProcessor result = null;
        switch (type) {
            case 257:
                result = new AllCommodityProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 259:
                result = new RecommendationProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 260:
                result = new SearchProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 256:
                result = new CommodityCollectionsProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 258:
                // Detail, collect, like and app-lifecycle processors are built without
                // requestParams; only the list, search and recommendation style processors receive
                // the caller's params.
                result = new CommodityDetailWithTBIdProcessor<T>(context, callback, tClass);
                break;
            case 276:
                result = new CommodityDetailWithCommodityIdProcessor<T>(context, callback, tClass);
                break;
            case 277:
                // AppVersion (277) and Stat (273) get null for both requestParams and the result
                // class, so the caller's tClass is ignored for these codes.
                result = new AppVersionProcessor<T>(context, null, callback, null);
                break;
            case 261:
                result = new UserCollectCommodityProcessor<T>(context, callback, tClass);
                break;
            case 262:
                result = new UserCancelCollectCommodityProcessor<T>(context, callback, tClass);
                break;
            case 263:
                result = new UserCollectShopProcessor<T>(context, callback, tClass);
                break;
            case 264:
                result = new UserCancelCollectShopProcessor<T>(context, callback, tClass);
                break;
            case 265:
                result = new UserGetCollectShopProcessor<T>(context, callback, tClass);
                break;
            case 272:
                result = new UserGetCollectCommodityProcessor<T>(context, callback, tClass);
                break;
            case 273:
                result = new StatProcessor<T>(context, null, callback, null);
                break;
            case 274:
                result = new RecommendationShopProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 275:
                result = new GetTaobaoShopProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 278:
                // Codes 278 to 281 keep the callback but pass null as the result class.
                result = new StartAppProcessor<T>(context, callback, null);
                break;
            case 279:
                result = new CloseAppProcessor<T>(context, callback, null);
                break;
            case 280:
                result = new LocalShoppingProcessor<T>(context, callback, null);
                break;
            case 281:
                result = new OrderProcessor<T>(context, callback, null);
                break;
            case 289:
                result = new CommodityCollectionProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 290:
                result = new UserLikeCommodityProcessor<T>(context, callback, tClass);
                break;
            case 291:
                result = new UserUnlikeCommodityProcessor<T>(context, callback, tClass);
                break;
            case 292:
                result = new UserLikeShopProcessor<T>(context, callback, tClass);
                break;
            case 293:
                result = new UserUnlikeShopProcessor<T>(context, callback, tClass);
                break;
            case 294:
                result = new RecommendedAppsProcessor<T>(context, requestParams, callback, tClass);
                break;
            case 297:
                result = new GetUserCollectedCommodityProcessor<T>(context, requestParams, callback, tClass);
                break;
            // Cases are not in numeric order (288 follows 297). A switch matches by value, so
            // order has no effect, but a code listed twice would not compile.
            case 288:
                result = new SearchShopProcessor<T>(context, requestParams, callback, tClass);
                break;
        }
        return result;
    }

    /**
     * Each Taobao processor gets only itemId or itemIdList, never any RequestParams, and 515 takes
     * neither. Codes outside the nine listed, such as 519 or 530, return null.
     */
    public static <T> AbsProcessor getTBProcessor(Context context, int type, ProcessorCallback<T> callback, Class<T> tClass, String itemId, List<String> itemIdList) {
        AbsProcessor result = null;
        switch (type) {
            case 513:
                // itemId is also passed unchanged as the single string argument for codes 518,
                // 517, 514, 516 and 529.
                result = new TB_item_get<T>(context, itemId, callback, tClass);
                break;
            case 512:
                result = new TB_items_list_get<T>(context, itemIdList, callback, tClass);
                break;
            case 518:
                result = new TB_user_get<T>(context, itemId, callback, tClass);
                break;
            case 517:
                result = new TB_shop_get<T>(context, itemId, callback, tClass);
                break;
            case 514:
                result = new TB_ump_promotion_get<T>(context, itemId, callback, tClass);
                break;
            case 515:
                result = new TB_shopcats_list_get<T>(context, callback, tClass);
                break;
            case 516:
                result = new TB_sellercats_list_get<T>(context, itemId, callback, tClass);
                break;
            case 520:
                result = new TB_tql_shops_get<T>(context, itemIdList, callback, tClass);
                break;
            case 529:
                result = new TBK_items_relate_get<T>(context, itemId, callback, tClass);
                break;
        }
        return result;
    }

    /**
     * Serves the batch calls whose body is a prebuilt HttpEntity, with headers and content type
     * passed straight into the processor. Any code other than 295 or 296 returns null.
     */
    public static <T> AbsProcessor getAbsProcessor(Context context, int type, Header[] headers, HttpEntity entity, String contentType, ProcessorCallback<T> callback, Class<T> tClass) {
        AbsProcessor result = null;
        switch (type) {
            case 295:
                result = new BatchCollectCommodityProcessor<T>(context, headers, entity, contentType, callback, tClass);
                break;
            case 296:
                result = new BatchCancelCollectCommodityProcessor<T>(context, headers, entity, contentType, callback, tClass);
                break;
        }
        return result;
    }
}
