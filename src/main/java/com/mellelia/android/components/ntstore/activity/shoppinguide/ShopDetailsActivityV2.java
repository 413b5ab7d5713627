/*
 * Shows one store's details page for a store passed in through the launching Intent. It takes the
 * "nickname" extra, or the store's own nickname when that extra is null or empty, and hands it to
 * a TBK_shop_click_url processor. When the processor returns a list, the first item's click URL
 * goes to a ShopDetailsFragmentV2 placed in the fragment_holder container. When it fails, its
 * message appears as an alert Crouton over this screen. The single-item success callback is left
 * empty, so only the list result changes the UI.
 */
package com.mellelia.android.components.ntstore.activity.shoppinguide;

import android.os.Bundle;

import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.ShopDetailsFragmentV2;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.model.taobao.TB_item_v2_converted;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.TBK_shop_click_url;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class ShopDetailsActivityV2 extends BaseActivity{
    public static final String EXTRA_STORE_ITEM = "extra_store_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);

        // The serialized store is read only when no usable nickname extra is passed, so callers
        // that omit "nickname" must supply EXTRA_STORE_ITEM.
        TaobaoStore store = (TaobaoStore)getIntent().getSerializableExtra(EXTRA_STORE_ITEM);
        String nickName = getIntent().getStringExtra("nickname");
        // A null extra and an empty string are both treated as absent.
        if(nickName==null||nickName.equals("")){
            nickName = store.getNickname();
        }

        TBK_shop_click_url<TB_item_v2_converted> clickUrlProcessor=
                new TBK_shop_click_url<TB_item_v2_converted>(this,nickName,
                        new ProcessorCallback<TB_item_v2_converted>() {
                            @Override
                            public void onSucess(int status_code, List<TB_item_v2_converted> item) {
                                // Only the first result's click URL is used, so the returned list
                                // must hold at least one item. replace() swaps out any fragment
                                // already in the holder rather than stacking another. A screen
                                // left or turned meanwhile is destroyed and gets nothing; one whose
                                // state is saved still gets the fragment, and asks again if rebuilt.
                                if (getSupportFragmentManager().isDestroyed()) return;
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_holder, ShopDetailsFragmentV2.newInstance(
                                                item.get(0).getClick_url()
                                        )).commitAllowingStateLoss();
                            }

                            @Override
                            public void onFail(String msg) {
                                // On failure no fragment is added, so the holder stays empty under
                                // the alert.
                                Crouton.makeText(ShopDetailsActivityV2.this, msg, Style.ALERT).show();
                            }

                            @Override
                            public void onSucess(int status_code, TB_item_v2_converted item) {

                            }
                        },TB_item_v2_converted.class);
        // Starts the request, and results come back only through the callback built above.
        clickUrlProcessor.process();

    }

}
