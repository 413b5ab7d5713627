/*
 * Opens the app's local SQLite file through ORMLite and defines its whole schema, one table per
 * model class: commodity, store and shop models, favourites, search and scan history, and
 * recommended apps. The framework calls onCreate when the file does not exist yet, and onUpgrade
 * when the stored version is lower than DATABASE_VERSION. Upgrading has no migrations: it drops
 * every table and rebuilds them empty, so any version bump wipes all stored rows, favourites and
 * history included.
 */
package com.mellelia.android.components.ntstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mellelia.android.components.ntstore.model.Image;
import com.mellelia.android.components.ntstore.model.Jump;
import com.mellelia.android.components.ntstore.model.JumpContext;
import com.mellelia.android.components.ntstore.model.RecommendedApp;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.commodity.CommodityCollections;
import com.mellelia.android.components.ntstore.model.commodity.DGCommoditySearchistory;
import com.mellelia.android.components.ntstore.model.commodity.DGShopSearchistory;
import com.mellelia.android.components.ntstore.model.commodity.FavoredCommodity;
import com.mellelia.android.components.ntstore.model.commodity.FavoredTaobaoStore;
import com.mellelia.android.components.ntstore.model.commodity.Recommendation;
import com.mellelia.android.components.ntstore.model.commodity.SearchHistory;
import com.mellelia.android.components.ntstore.model.commodity.SubCommodityCollections;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.model.taobao.TB_item;
import com.mellelia.android.components.ntstore.model.taobao.TB_promotionInItem;
import com.mellelia.android.components.ntstore.model.taobao.TB_promotionInShop;
import com.mellelia.android.components.ntstore.model.taobao.TB_sellerCat;
import com.mellelia.android.components.ntstore.model.taobao.TB_shop;
import com.mellelia.android.components.ntstore.model.taobao.TB_shopCat;
import com.mellelia.android.components.ntstore.model.taobao.TB_shopScore;
import com.mellelia.android.components.ntstore.qrcode.history.HistoryItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * This is the file name in the app's private database storage; changing it opens a separate,
     * empty database instead of renaming the existing one.
     */
    private static final String DATABASE_NAME = "ntstore.db";
    /**
     * Raising this number is what triggers onUpgrade, and onUpgrade discards all existing data.
     */
    private static final int DATABASE_VERSION = 20;

    /**
     * Each construction gives a helper over the same file; the shop adapter creates a new one for
     * every query.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The tables are created one after another inside a single try, so an exception stops the
        // rest: classes after the failing one get no table, while earlier tables exist. The error
        // is logged and not rethrown, so the app carries on with a partial schema.
        try {
            TableUtils.createTable(connectionSource, Commodity.class);
            TableUtils.createTable(connectionSource, CommodityCollections.class);
            TableUtils.createTable(connectionSource, Image.class);
            TableUtils.createTable(connectionSource, Jump.class);
            TableUtils.createTable(connectionSource, JumpContext.class);
            TableUtils.createTable(connectionSource, Recommendation.class);
            TableUtils.createTable(connectionSource, SubCommodityCollections.class);
            TableUtils.createTable(connectionSource, Commodity.Link.class);
            TableUtils.createTable(connectionSource, TaobaoStore.class);
            TableUtils.createTable(connectionSource, FavoredCommodity.class);
            TableUtils.createTable(connectionSource, FavoredTaobaoStore.class);
            TableUtils.createTable(connectionSource, TB_item.class);
            TableUtils.createTable(connectionSource, TB_shop.class);
            TableUtils.createTable(connectionSource, TB_promotionInItem.class);
            TableUtils.createTable(connectionSource, TB_promotionInShop.class);
            TableUtils.createTable(connectionSource, TB_sellerCat.class);
            TableUtils.createTable(connectionSource, TB_shopCat.class);
            TableUtils.createTable(connectionSource, TB_shopScore.class);
            TableUtils.createTable(connectionSource, HistoryItem.class);
            TableUtils.createTable(connectionSource, SearchHistory.class);
            TableUtils.createTable(connectionSource, DGShopSearchistory.class);
            TableUtils.createTable(connectionSource, DGCommoditySearchistory.class);
            TableUtils.createTable(connectionSource, RecommendedApp.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        // Every class created in onCreate must also be dropped here. createTable fails on a table
        // that already exists, so a class left off this list would halt the rebuild at that class.
        try {
            // The true flag ignores errors, so a table missing from the old version does not abort
            // the drop sequence.
            TableUtils.dropTable(connectionSource, Commodity.class, true);
            TableUtils.dropTable(connectionSource, CommodityCollections.class, true);
            TableUtils.dropTable(connectionSource, Image.class, true);
            TableUtils.dropTable(connectionSource, Jump.class, true);
            TableUtils.dropTable(connectionSource, JumpContext.class, true);
            TableUtils.dropTable(connectionSource, Recommendation.class, true);
            TableUtils.dropTable(connectionSource, SubCommodityCollections.class, true);
            TableUtils.dropTable(connectionSource, Commodity.Link.class, true);
            TableUtils.dropTable(connectionSource, TaobaoStore.class, true);
            TableUtils.dropTable(connectionSource, FavoredTaobaoStore.class, true);
            TableUtils.dropTable(connectionSource, FavoredCommodity.class, true);
            TableUtils.dropTable(connectionSource, TB_item.class, true);
            TableUtils.dropTable(connectionSource, TB_shop.class, true);
            TableUtils.dropTable(connectionSource, TB_promotionInItem.class, true);
            TableUtils.dropTable(connectionSource, TB_promotionInShop.class, true);
            TableUtils.dropTable(connectionSource, TB_sellerCat.class, true);
            TableUtils.dropTable(connectionSource, TB_shopCat.class, true);
            TableUtils.dropTable(connectionSource, TB_shopScore.class, true);
            TableUtils.dropTable(connectionSource, HistoryItem.class, true);
            TableUtils.dropTable(connectionSource, SearchHistory.class, true);
            TableUtils.dropTable(connectionSource, DGShopSearchistory.class, true);
            TableUtils.dropTable(connectionSource, DGCommoditySearchistory.class, true);
            TableUtils.dropTable(connectionSource, RecommendedApp.class, true);
            // Recreation reuses onCreate, which catches and logs its own failures, so the catch
            // below only sees errors raised while dropping tables.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            // The error is logged with both version numbers and the method returns normally, so
            // SQLiteOpenHelper still records the new version even when the schema was not rebuilt.
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }
}
